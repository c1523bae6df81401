/*
 * Schema of the Maps kind whose innerSchema describes the map's values; subclasses may pass
 * another JavaTypes kind.
 */
package CalroLix;

class MapsSchemaWrapper extends Schema {

  public final Schema innerSchema;

  public MapsSchemaWrapper(Schema innerSchema) {
    this(JavaTypes.Maps, innerSchema);
  }

  protected MapsSchemaWrapper(JavaTypes type, Schema valueSchema)
  {
    super(type);
    this.innerSchema = valueSchema;
  }
}
