/*
 * Base lifecycle for a source of one ExtensionElement. open runs onCreate and then fetches the
 * element, close nulls the stored element before onClose, and subclasses supply loadExtension.
 */
package com.fendetro.sportalyze.extension.datasource;

import com.fendetro.sportalyze.extension.ExtensionElement;

public abstract class ExtensionDataSource {

    private ExtensionElement extension;

    public final void open() {
        onCreate();
        getExtension();
    }

    public abstract ExtensionElement loadExtension();

    /**
     * When no element is stored, loadExtension is called and its result is passed to
     * onExtensionReceived. A stored element is returned as is.
     */
    public final ExtensionElement getExtension() {
        ExtensionElement e;
        if (extension != null) {
            e = extension;
        } else {
            e = loadExtension();
            onExtensionReceived(e);
        }
        return e;
    }

    public final void close() {
        extension = null;
        onClose();
    }

    public void onCreate() {
        extension = null;
    }

    public void onExtensionReceived(ExtensionElement extension) {}

    public void onClose() {}

}
