/*
 * Callback that receives one result object through accept.
 */
package CalroLix;

interface ResultCallback {
    void accept(Object data);
}
