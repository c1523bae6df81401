package CalroLix;

/**
 * Connection string configurator using the AuthURL connection property.
 */
public class AuthUrlConfigurer extends PropertyConfigurer implements Initializable {
    @Override
    public void execute(StatementContext context) throws SqlException {
        // Applies the AuthURL connection property to the statement context.
        apply(context, new ConnectionProperty("AuthURL"));
    }
}
