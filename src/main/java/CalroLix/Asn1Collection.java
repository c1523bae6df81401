/*
 * A constructed ASN.1 element whose items list starts empty; subclasses supply createElement to
 * build each item read into it.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.List;

/** A constructed element holding a list of items. */
abstract class Asn1Collection extends Asn1Object {
    List<Object> items = new ArrayList<>();

    /** Makes the element an item read into this collection is read as. */
    protected abstract Asn1Object createElement();
}
