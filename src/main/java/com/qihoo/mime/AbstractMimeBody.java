/*
 * Base for MIME bodies whose constructor rejects a null type and splits it at the first '/':
 * "image/png" gives type "image" and subtype "png", while "text" alone gives type "text" and a
 * null subtype.
 */
package com.qihoo.mime;

public abstract class AbstractMimeBody implements MimeBody {

    private final String type;

    private final String mimeType;

    private final String subtype;

    public AbstractMimeBody(String mimeType) {
        super();
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;
        int i = mimeType.indexOf('/');
        if (i != -1) { 
            this.type = mimeType.substring(0, i);
            this.subtype = mimeType.substring(i + 1);
        } else {
            this.type = mimeType;
            this.subtype = null;
        }
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }


}
