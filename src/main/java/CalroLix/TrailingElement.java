package CalroLix;

/** A part of ChainedBlock: any one DER element, read and written as it is. */
class TrailingElement extends DerElement {
}
