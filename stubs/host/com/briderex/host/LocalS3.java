// Starts org.gaul:s3proxy (a served package) in-process over a transient store, as the local S3
// that ChefDownloadManager reaches through the orderup.s3.endpoint setting.
package com.briderex.host;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

import java.net.URI;

public class LocalS3 {
    private static S3Proxy sProxy;
    public static BlobStore blobStore;

    /** Starts it once with the game's two buckets, empty, and sets orderup.s3.endpoint. */
    public static synchronized void start() throws Exception {
        if (sProxy == null) {
            blobStore = ContextBuilder.newBuilder("transient").credentials("identity", "credential")
                    .build(BlobStoreContext.class).getBlobStore();
            sProxy = S3Proxy.builder().blobStore(blobStore).endpoint(URI.create("http://127.0.0.1:0"))
                    .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY").build();
            sProxy.start();
            while (!"STARTED".equals(sProxy.getState())) Thread.sleep(1);
        }
        for (String bucket : new String[] { "ftwdata_freemium", "ftw_freemium_gamesaves" }) {
            if (blobStore.containerExists(bucket)) blobStore.deleteContainer(bucket);
            blobStore.createContainerInLocation(null, bucket);
        }
        System.setProperty("orderup.s3.endpoint", "http://127.0.0.1:" + sProxy.getPort());
    }
}
