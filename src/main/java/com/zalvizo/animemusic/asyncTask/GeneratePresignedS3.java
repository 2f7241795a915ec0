package com.zalvizo.animemusic.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.zalvizo.animemusic.BuildConfig;
import com.zalvizo.animemusic.listeners.S3Listener;
import com.zalvizo.animemusic.network.RetrofitClient;

import java.net.URL;
import java.util.Date;

import timber.log.Timber;

/**
 * Signs a one-hour GET URL for an object of BuildConfig.s3_bucket with guest credentials from the
 * Cognito identity pool BuildConfig.aws_pool_id. Run it with execute(context). onEnd is called
 * only when signing succeeded.
 */
public class GeneratePresignedS3 extends AsyncTask<Context, Void, URL> {

    private static final long EXPIRATION_MS = 60 * 60 * 1000;

    private final String key;
    private final S3Listener listener;

    public GeneratePresignedS3(String key, S3Listener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected URL doInBackground(Context... contexts) {
        try {
            // The pool id starts with its region, as in "us-west-2:...".
            Region region = Region.getRegion(Regions.fromName(BuildConfig.aws_pool_id.split(":")[0]));
            AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
            identityClient.setRegion(region);
            AmazonS3Client s3 = new AmazonS3Client(new CognitoCachingCredentialsProvider(contexts[0], null,
                    BuildConfig.aws_pool_id, null, null, identityClient, null), region);
            // The backend setting of RetrofitClient sends both services to the same host.
            String backend = RetrofitClient.getBackendUrl();
            if (backend != null) {
                identityClient.setEndpoint(backend);
                s3.setEndpoint(backend);
                s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
            return s3.generatePresignedUrl(BuildConfig.s3_bucket, key, new Date(System.currentTimeMillis() + EXPIRATION_MS));
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(URL url) {
        if (url != null) {
            listener.onEnd(url);
        }
    }
}
