/*
 * Wraps an Amazon S3 client for file upload, time-limited download links and bulk deletion by key
 * prefix. Credentials are decrypted from Config each time the SDK asks for them, and a system
 * property can point the client at another endpoint. Uploads go through TransferUtility and report
 * to the caller's listener. Deletion first lists matching keys page by page and drops excluded
 * ones, then deletes the rest in batches of up to 1000.
 */
package co.alreza.app.model.server;

import android.content.Context;
import android.text.TextUtils;

import co.alreza.app.Config;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.VDLog;

import com.amazonaws.AmazonClientException;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsResult;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.MultiObjectDeleteException;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class S3Server {

    private TransferUtility transferUtility;

    /**
     * The anonymous AWSCredentials decrypts the stored values on every call instead of keeping
     * them in fields.
     */
    private AmazonS3Client s3Client = new AmazonS3Client(new AWSCredentials() {
        @Override
        public String getAWSAccessKeyId() {
            return Utils.decrypt(Config.Keys.AWS_ACCESS_KEY.value);
        }

        @Override
        public String getAWSSecretKey() {
            return Utils.decrypt(Config.Keys.AWS_SECRET_KEY.value);
        }
    });

    public S3Server(Context context) {
        // The endpoint is set before TransferUtility is created, so uploads use the same endpoint
        // as the other calls.
        if (System.getProperty("alreza.s3.url") != null) {
            s3Client.setEndpoint(System.getProperty("alreza.s3.url"));
        }
        // Passing the application context keeps the transfer utility from holding the caller's
        // context.
        transferUtility = new TransferUtility(s3Client, context.getApplicationContext());
    }

    public void uploadFile(String bucketName, String objectKey, File imageFile, TransferListener progressListener) {
        // A null or empty bucket name returns silently and the listener is never called.
        if (TextUtils.isEmpty(bucketName)) {
            return;
        }

        TransferObserver observer = transferUtility.upload(bucketName, objectKey, imageFile);
        observer.setTransferListener(progressListener);
    }

    public String getPresignedUrl(String bucketName, String objectKey) {
        String url = "";
        try {
            // Set the presigned URL to expire in 3.5 days.
            Date expiration = new Date();
            long msec = expiration.getTime();
            // 1000*60*60*24 is 86,400,000 ms; times 3.5 that gives 302,400,000 ms, computed as a
            // double and narrowed back to long by the compound +=.
            msec += 1000 * 60 * 60 * 24 * 3.5;
            expiration.setTime(msec);

            // Generate the presigned URL.
            GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(bucketName, objectKey);
            generatePresignedUrlRequest.setMethod(HttpMethod.GET);
            generatePresignedUrlRequest.setExpiration(expiration);

            URL s = s3Client.generatePresignedUrl(generatePresignedUrlRequest);
            url = s.toString();
        } catch (AmazonClientException ase) {
            ase.printStackTrace();
        }
        // Returns an empty string when the SDK throws, so callers should check the result before
        // using it as a URL.
        return url;
    }

    public List<DeleteObjectsRequest.KeyVersion> listKeysExcluding(String bucketName, String prefix, List<String> excludeList) {
        List<DeleteObjectsRequest.KeyVersion> keysToDelete = new ArrayList<>();

        ListObjectsRequest listObjectsRequest =
                new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix);

        ObjectListing objectListing;

        try {
            do {
                // Each page holds a limited number of keys; the marker from one page is where the
                // next request starts, and the loop ends once a listing is not truncated.
                objectListing = s3Client.listObjects(listObjectsRequest);
                for (S3ObjectSummary objectSummary :
                        objectListing.getObjectSummaries()) {
                    // Exclusion is by exact full key match, not by prefix.
                    if (excludeList.contains(objectSummary.getKey())) {
                        continue;
                    }

                    keysToDelete.add(new DeleteObjectsRequest.KeyVersion(objectSummary.getKey()));
                }

                listObjectsRequest.setMarker(objectListing.getNextMarker());
            } while (objectListing.isTruncated());

            VDLog.logInfo("queryListWithPrefix", String.format("query list size: %s", String.valueOf(keysToDelete.size())));

        } catch (AmazonClientException ace) {
            VDLog.logInfo("queryListWithPrefix", "AmazonClientException " + ace.getMessage());
        }

        return keysToDelete;
    }

    public void deleteKeysWithPrefix(String bucketName, String prefix, List<String> excludeList) {
        List<DeleteObjectsRequest.KeyVersion> list = listKeysExcluding(bucketName, prefix, excludeList);
        deleteObjects(bucketName, list);
    }

    /**
     * Deletes the given keys from the given S3 bucket; returns true when there is nothing to delete
     * or the deletion succeeded
     */
    public boolean deleteObjects(String bucketName, List<DeleteObjectsRequest.KeyVersion> keys) {

        if (keys.size() == 0) {
            return true;
        }

        boolean allDeleted = true;
        // A single multi-object delete request accepts at most 1000 keys.
        for (int start = 0; start < keys.size(); start += 1000) {
            DeleteObjectsRequest multiObjectDeleteRequest = new DeleteObjectsRequest(bucketName);
            // subList is a view of the caller's list; copying it keeps the request independent of
            // later changes to that list.
            multiObjectDeleteRequest.setKeys(new ArrayList<>(keys.subList(start, Math.min(start + 1000, keys.size()))));

            try {
                DeleteObjectsResult delObjRes = s3Client.deleteObjects(multiObjectDeleteRequest);
                VDLog.logInfo("deleteS3ObjectsWithPrefix", String.format("Successfully deleted all the %s items.",
                        delObjRes.getDeletedObjects().size()));
            } catch (MultiObjectDeleteException e) {
                VDLog.logInfo("deleteS3ObjectsWithPrefix", "failure");
                allDeleted = false;
            } catch (AmazonClientException e) {
                VDLog.logInfo("deleteS3ObjectsWithPrefix", "failure");
                allDeleted = false;
            }
        }
        return allDeleted;
    }
}
