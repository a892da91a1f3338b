package com.lanmevan.helpers;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;

/**
 * The wrapped entity, gunzipped: used for answers sent with "Content-Encoding: gzip".
 */
public class CMSGzipDecompressingEntity extends GzipDecompressingEntity {

    public CMSGzipDecompressingEntity(HttpEntity entity) {
        super(entity);
    }
}
