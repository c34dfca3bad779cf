/*
 * Turns an ExtensionElement into an Android view for display.
 */
package com.fendetro.sportalyze.extension.service;

import android.view.View;

import com.fendetro.sportalyze.extension.ExtensionElement;

public interface ExtensionService {

    public View getView(ExtensionElement extension);

}
