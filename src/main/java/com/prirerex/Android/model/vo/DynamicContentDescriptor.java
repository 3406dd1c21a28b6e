/*
 * Abstract content base that adds a root File and a trusted-content flag, both null until set.
 */
package com.prirerex.Android.model.vo;

import java.io.File;

public abstract class DynamicContentDescriptor extends ContentDescriptor {

    public File root = null;
    public Boolean isTrustedContent = null;
    
}
