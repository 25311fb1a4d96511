/*
 * Shows a referral-code entry dialog, posts the entered code to the server for checking and
 * reports the outcome through ReferralCallback. onCreateView inflates the layout, keeps the input
 * and message views and routes both buttons to onClick. On submit, onClick supplies the listeners
 * that submitReferralCode forwards to, and the host activity shows a loading dialog until either
 * listener fires. The host must be set through setHost before any submit, while the callback is
 * optional. The window is sized to full width and content height, centered.
 */
package app.referral;

import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.R;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.models.VerifyReferralCodeResponseModel;
import com.altarel.photo.filter.editor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDialog extends DialogFragment implements View.OnClickListener {

	private EditText codeInput;
	private PhotoEditorBaseActivity host;
	private TextView messageView;
	
	/**
	 * Builds a POST request whose JSON body holds a single referralCode field, e.g.
	 * {"referralCode":"AB12"}, has the loader parse the reply as VerifyReferralCodeResponseModel,
	 * and forwards the result or error unchanged to the given listeners.
	 */
	private void submitReferralCode(String code, final Response.Listener<Object> onResponse, final Response.ErrorListener onError) {
		final String refCodeUrl = ServerConfig.baseUrl() + "/app-login-1.0/referral/isValidReferralCode";
		FeedRequestParams params = 
				new FeedRequestParams(refCodeUrl,
						VerifyReferralCodeResponseModel.class,
						new Response.Listener<Object>() {
							@Override
							public void onResponse(Object object) {
								onResponse.onResponse(object);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								onError.onErrorResponse(error);
							}
						});
		params.setToBeRefreshed(true);
		params.setMethod(Request.Method.POST);
		JSONObject obj = new JSONObject();
		try {
			obj.put("referralCode", code);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		FeedImageLoader.getInstance().requestText(params, obj.toString());
	}
	
	/**
	 * Optional receiver of the outcome; both places that call it check it for null first.
	 */
	private ReferralCallback callback;
	public interface ReferralCallback {
		public void onCodeAccepted(String code);
		public void onCancelled();
	}
	
	public void setCallback(ReferralCallback callback) {
		this.callback = callback;
	}
	public void setHost(PhotoEditorBaseActivity host) {
		this.host = host;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setGravity(Gravity.CENTER);
	}
	
	@Override
	public void onClick(View view) {
		
		if(view.getId() == R.id.submit_button) {
			
			// Hides any earlier message so only the outcome of this attempt is shown.
			messageView.setVisibility(View.GONE);
			host.showDefaultLoadingDialog(false);
			submitReferralCode(codeInput.getText().toString(), new Response.Listener<Object>() {
				@Override
				public void onResponse(Object object) {
					host.dismissLoadingDialog();
					if(object instanceof VerifyReferralCodeResponseModel) {
						VerifyReferralCodeResponseModel response = (VerifyReferralCodeResponseModel) object;
						if(response.getMessage().equals("SUCCESS")) {
							
							// The code was checked but rejected: show the reason instead of accepting it
							if(response.getReferralInfo().isDeviceRegistered()) {
								messageView.setText(response.getReferralInfo().getDescription());
								messageView.setVisibility(View.VISIBLE);
							} else {
								if(callback != null) {
									// Passes the input text as read when the response arrives, not
									// the text captured when the request was sent.
									callback.onCodeAccepted(codeInput.getText().toString());
								}
								dismiss();
							}
						} else {
							messageView.setText(response.getMessage());
							messageView.setVisibility(View.VISIBLE);
						}
					} else {
						// A reply of any other type only reveals the message view without setting
						// new text, so it shows whatever it held before.
						messageView.setVisibility(View.VISIBLE);
					}
				}
			} ,
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed request also just reveals the existing message text; the loading
					// dialog is closed here as on the response path.
					messageView.setVisibility(View.VISIBLE);
					host.dismissLoadingDialog();
				}
			});
		} else if( view.getId() == R.id.cancel_button) {
			// Only the cancel button reaches this branch; closing the dialog by back press or
			// outside touch does not call onCancelled.
			if(callback != null) {
				callback.onCancelled();
			}
			dismiss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.referral_dialog, container, false);
		codeInput = (EditText) view.findViewById(R.id.referral_code_input);
		messageView = (TextView) view.findViewById(R.id.referral_message);
		view.findViewById(R.id.submit_button).setOnClickListener(this);
		view.findViewById(R.id.cancel_button).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the dialog becomes visible, so the full-width layout is reapplied
		// there and not only on first creation.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
}
