/*
 * Uploads a bitmap as a JPEG in a multipart POST, either as a profile picture or as a cover, and
 * reports the server's verdict to a listener. picProfile and coverProfile build the form into the
 * shared multiPartEntity field and set URL, then start an UploadTask. The task reads those same
 * fields in the background, posts them, parses the JSON reply into ApiDao and calls the listener
 * when it finishes. Only one task is kept in uploadTask, and starting a new upload or calling
 * cancel cancels the previous one.
 */
package id.welmevio.ulinapi.apis;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import id.welmevio.ulinapi.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateUserPhotoApi extends BaseApi {
    MultipartEntity multiPartEntity;
    Context ctx;
    private String URL;
    private HttpEntity entity;
    private HttpResponse response;
    private ApiResultListener resultListener;
    private UploadTask uploadTask;

    public UpdateUserPhotoApi(Context ctx, ApiResultListener resListener) {
        super(ctx);
        this.ctx = ctx;
        this.resultListener = resListener;
    }

    /**
     * Cancels with interruption allowed; a cancelled AsyncTask skips onPostExecute, so the
     * listener gets no ok or error call for it.
     */
    public void cancel() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    /**
     * Builds a form with user_id and token from stored values plus the image in the file_upload
     * part, then starts the upload. If building the form throws, a Toast shows the message and no
     * task starts, so the listener sees neither onApiPreCall nor a result.
     */
    public void picProfile(Context ctx, Bitmap bitmap) {
        this.URL = "https://api.tourguide.example/user/change-photo.if";
        try {
            this.multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            this.multiPartEntity.addPart("user_id", new StringBody(Utils.getUserId(ctx)));
            this.multiPartEntity.addPart("token", new StringBody(Utils.getToken(ctx)));

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality is 75 on the 0 to 100 JPEG scale; the whole compressed image is then held in
            // memory as one byte array.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            byte[] data = bos.toByteArray();
            // The file name is file_ plus the current time in the yyyyMMdd_HHmmss pattern plus
            // .jpg, so uploads made in different seconds get different names.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            ByteArrayBody bab = new ByteArrayBody(data, "image/jpeg", "file_" +
                    timeStamp + ".jpg");
            this.multiPartEntity.addPart("file_upload", bab);
            if (uploadTask != null) {
                uploadTask.cancel(true);
            }
            uploadTask = new UploadTask();
            uploadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same form as picProfile except that the image goes in the cover part; the URL is
     * the same, so the part name is the only difference in the request.
     */
    public void coverProfile(Context ctx, Bitmap bitmap) {
        this.URL = "https://api.tourguide.example/user/change-photo.if";
        try {
            this.multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            this.multiPartEntity.addPart("user_id", new StringBody(Utils.getUserId(ctx)));
            this.multiPartEntity.addPart("token", new StringBody(Utils.getToken(ctx)));

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            byte[] data = bos.toByteArray();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            ByteArrayBody bab = new ByteArrayBody(data, "image/jpeg", "file_" +
                    timeStamp + ".jpg");
            this.multiPartEntity.addPart("cover", bab);
            if (uploadTask != null) {
                uploadTask.cancel(true);
            }
            uploadTask = new UploadTask();
            uploadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public interface ApiResultListener extends BaseApiResultListener {
        void onApiResultOk(String result);
    }

    private class UploadTask extends AsyncTask<String, Void, ApiDao> {
        @Override
        protected void onPreExecute() {
            resultListener.onApiPreCall();
        }

        @Override
        protected ApiDao doInBackground(String... params) {
            ApiDao apiDao = null;
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(URL);
                httppost.setEntity(multiPartEntity);

                response = httpClient.execute(httppost);
                entity = response.getEntity();
                String jsonText = EntityUtils.toString(entity);

                // Any failure here, whether from the network, reading the body or parsing, leaves
                // apiDao null, which onPostExecute reports as a network error.
                apiDao = gson.fromJson(jsonText.toString(), ApiDao.class);
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            } finally {
                // Runs whether or not the request succeeded and releases the client's connections;
                // a new client is created for each upload.
                httpClient.getConnectionManager().shutdown();
            }
            return apiDao;
        }

        @Override
        protected void onPostExecute(ApiDao result) {
            if (result != null) {
                // The literal comes first so a missing result field counts as failure instead of
                // throwing; on success the server's message is what the listener receives.
                if ("success".equals(result.getResult())) {
                    resultListener.onApiResultOk(result.getMessage());
                } else {
                    resultListener.onApiResultError(result.getMessage());
                }
            } else {
                resultListener.onApiResultError("network error");
            }
        }
    }

    public class ApiDao {
        private String result;
        private String message;

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }
    }

}
