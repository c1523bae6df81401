/*
 * Fixed XPath lists for reading the code and message of an XML error response and the message of a
 * JSON one, plus two namespace declarations, one with a prefix.
 */
package CalroLix;

public class ResponseXPaths {
    public static final String[] errorCodePaths = new String[] {"/ErrorResponse/Error/Code"};
    public static final String[] errorMessagePaths = new String[] {"/ErrorResponse/Error/Message"};
    public static final String[] jsonMessagePaths = new String[] {"/json/Message"};

    public static String amazonNamespaceDecl = "<ns prefix='amz' name='http://ns.example/ns?AmazonOps/v1/'/>";
    public static String namespaceDecl = "<ns name='http://ns.example/ns?AmazonOps/v1/'/>";
}
