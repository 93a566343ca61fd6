/*
 * Uploads a new point of interest with a cover photo as one multipart POST. addPOI sets URL,
 * builds the form into the multiPartEntity field and then starts an UploadTask. The task's
 * background step posts that field, parses the JSON reply into ApiDao and reports to the listener
 * on the UI thread. The task reads these fields rather than its own copies, so they must be fully
 * built before execute runs, which the order inside addPOI provides.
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

public class AddPOIApi extends BaseApi {

	private ApiResultListener resultListener;
	private String URL;
	private UploadTask uploadTask;
	MultipartEntity multiPartEntity;
	Context ctx;

	/**
	 * Reply body parsed by Gson: result holds the status word that is compared with "success", and
	 * message holds the text passed to the listener.
	 */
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

	public interface ApiResultListener extends BaseApiResultListener {
		public void onApiResultOk(String msg);
	}

	public AddPOIApi(Context ctx, ApiResultListener resListener) {
		super(ctx);
		this.ctx = ctx;
		this.resultListener = resListener;
	}

	/**
	 * Stops the running upload. An AsyncTask cancelled this way skips onPostExecute, so the
	 * listener gets neither an ok nor an error call for it.
	 */
	public void cancel() {
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}
	}

	public void addPOI(Context ctx, String latitude, String longitude, String title, String address, String phone, String review_id, String review_en, String content_id, String content_en, String category_id, String time_open, String time_closed, Bitmap bitmap) {

		URL = "http://api.tourguide.example/content/input-poi.if";

		try {
			multiPartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// user_id and province_id are read through Utils with the given ctx; every other text
			// part comes straight from the arguments.
			multiPartEntity.addPart("user_id", new StringBody(Utils.getUserId(ctx)));
			multiPartEntity.addPart("latitude", new StringBody(latitude));
			multiPartEntity.addPart("longitude", new StringBody(longitude));
			multiPartEntity.addPart("title", new StringBody(title));
			multiPartEntity.addPart("address", new StringBody(address));
			multiPartEntity.addPart("phone", new StringBody(phone));
			multiPartEntity.addPart("review_id", new StringBody(review_id));
			multiPartEntity.addPart("review_en", new StringBody(review_en));
			multiPartEntity.addPart("content_id", new StringBody(content_id));
			multiPartEntity.addPart("content_en", new StringBody(content_en));
			multiPartEntity.addPart("province_id", new StringBody(Utils.getProvince(ctx).getCd_province()));
			multiPartEntity.addPart("category_id", new StringBody(category_id));
			multiPartEntity.addPart("time_open", new StringBody(time_open));
			multiPartEntity.addPart("time_closed", new StringBody(time_closed));

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The bitmap is re-encoded in memory as JPEG at quality 75 out of 100. A null bitmap
			// throws here and ends in the catch below, so no task starts.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
			byte[] data = bos.toByteArray();
			// The file name carries the local time to the second, so two uploads within the same
			// second get the same name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			ByteArrayBody bab = new ByteArrayBody(data, "image/jpeg", "file_" + timeStamp + ".jpg");
			multiPartEntity.addPart("cover", bab);

			// Any earlier upload is cancelled, so only the newest task reports to the listener.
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

	private class UploadTask extends AsyncTask<String, Void, ApiDao> {

		@Override
		protected void onPreExecute() {
			resultListener.onApiPreCall();
		}

		@Override
		protected ApiDao doInBackground(String... params) {
			// apiDao stays null when the request or the parsing throws, and onPostExecute reports
			// that as "network error".
			ApiDao apiDao = null;

			HttpClient httpClient = new DefaultHttpClient();
			try {

				HttpPost httppost = new HttpPost(URL);
				httppost.setEntity(multiPartEntity);

				HttpResponse response = httpClient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String jsonText = EntityUtils.toString(entity);
				apiDao = gson.fromJson(jsonText.toString(), ApiDao.class);

			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			} finally {
				// The client is created for each call, so its connections are shut down whether or
				// not the request succeeded.
				httpClient.getConnectionManager().shutdown();
			}
			return apiDao;
		}

		@Override
		protected void onPostExecute(ApiDao result) {
			if (result != null) {
				// The constant comes first in equals, so a reply without a result field goes to
				// the error branch instead of throwing.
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
}
