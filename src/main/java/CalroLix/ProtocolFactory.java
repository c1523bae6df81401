/*
 * Creates remote clients by server type: only MYSQL, matched ignoring case, is built, given the
 * connection properties, initialized and connected to the URL; any other type raises an
 * unsupported-protocol error naming it.
 */
package CalroLix;

class ProtocolFactory extends ClientFactory {
	public static String mysqlProtocol = "MYSQL";
	public static String tdsProtocol = "TDS";
	
	@Override
	public RemoteClient createConnection(String dbURL,
			String serverType, ConnectionProps connProps) throws SqlException {
		
		RemoteClient client = null;
		if(serverType.equalsIgnoreCase(ProtocolFactory.mysqlProtocol)) {
			client = new MySqlClient();
			((MySqlClient)client).setProperties(connProps);
			((MySqlClient)client).initialize();
			client.connect(dbURL, new ProtocolHandler());						
		} else {
			throw ErrorFactory.create("", ErrorFactory.message("The {0} protocol is not supported in this version of {1}.", new Object[] {serverType, serverType + " Remoting JDBC"}), new Object[0]);				
		} 
		
		return client;
	}
}
