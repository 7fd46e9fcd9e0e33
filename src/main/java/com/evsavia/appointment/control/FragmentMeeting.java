/*
 * Shows two clickable groups: one opens ActivityMeeting with TYPE_DATE_MY, the other with
 * TYPE_DATE_ME. A marker view follows the "beDate" new-tip flag held by MyUtilUseShareProperty.
 * The marker is refreshed by initializingData, by the preference listener registered when the view
 * is built, and the second group's click also clears the flag.
 */
package com.evsavia.appointment.control;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMeeting;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.net.CleanNewtipAsyncTask;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class FragmentMeeting extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String TAG = FragmentMeeting.class.getSimpleName();
	ActivityMain activity;

	@Inject
	MyUtilUseShareProperty mMyUtilUseShareProperty;
	@Inject
	UtilBus mUtilBus;
	@Inject
	JSONSerializer mJSONSerializer;

	@InjectId(id = R.id.id_0)
	ViewGroup group0;
	@InjectId(id = R.id.id_1)
	MyFontTextView textMeetingMy;
	@InjectId(id = R.id.id_2)
	ViewGroup group1;
	@InjectId(id = R.id.id_3)
	MyFontTextView textMeetingMe;

	@InjectId(id = R.id.id_new_tip)
	View tipMeeting;

	View rootView;

	public static Fragment instance(Bundle data) {
		FragmentMeeting fragment = new FragmentMeeting();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host is not an ActivityMain. Injection must
		// happen here, before onCreateView, because initializingView registers the listener
		// through mMyUtilUseShareProperty.
		activity = (ActivityMain) getActivity();
		Constants.getMyApplication(activity).getAppComponent().inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// rootView outlives view destruction, so later calls return the same tree without
		// re-registering listeners. It is first detached from its old parent, since a view that
		// still has a parent cannot be added to another.
		if (rootView == null) {
			rootView = initializingView(inflater);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private View initializingView(LayoutInflater inflater) {
		// With a non-null root, inflate attaches the layout to the new LinearLayout and returns
		// that LinearLayout, so the wrapper becomes rootView.
		View rootView = inflater.inflate(R.layout.fragment_meeting, new LinearLayout(activity));
		// group0, group1 and tipMeeting are used only after this call, which receives this
		// fragment and the inflated view.
		Injector.injecting(this, rootView);
		group0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickMyDate(v);
			}
		});
		group1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDateMe(v);
			}
		});
		mMyUtilUseShareProperty.registerOnSharedPreferenceChangeListener(this);
		return rootView;
	}

	public void initializingData() {
		activity.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The flag is read in doInBackground and carried to onPostExecute in
				// hasTipMeeting. The HttpResponse is always null and unused.
				activity.executeAsyncTask(new RequestAsyncTask() {
					boolean hasTipMeeting;

					@Override
					protected HttpResponse doInBackground(String... params) {
						hasTipMeeting = mMyUtilUseShareProperty.hasNewtip("beDate");
						return null;
					}

					@Override
					protected void onPostExecute(HttpResponse result) {
						tipMeeting.setVisibility(hasTipMeeting ? View.VISIBLE : View.INVISIBLE);
					}
				}, new String[0]);
			}
		});
	}

	public void onClickMyDate(View view) {
		Bundle extras = new Bundle();
		extras.putInt("com.dalvoro.framework.common.TYPE", ActivityMeeting.TYPE_DATE_MY);
		activity.startActivity(ActivityMeeting.class, new Bundle[]{extras});
	}

	public void onClickDateMe(View view) {
		// The clear task starts only when the flag is set. The activity opens either way, without
		// waiting for the task.
		if (mMyUtilUseShareProperty.hasNewtip("beDate")) {
			activity.executeAsyncTask(
					new CleanNewtipAsyncTask(activity, mUtilBus),
					new String[]{"beDate"});
		}
		Bundle extras = new Bundle();
		extras.putInt("com.dalvoro.framework.common.TYPE", ActivityMeeting.TYPE_DATE_ME);
		activity.startActivity(ActivityMeeting.class, new Bundle[]{extras});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Acts only when getChangedNewtip maps the changed key to "beDate". The null check skips
		// the update while tipMeeting is unset.
		if ("beDate".equals(mMyUtilUseShareProperty.getChangedNewtip(key))) {
			if (tipMeeting != null) {
				tipMeeting.setVisibility(mMyUtilUseShareProperty.hasNewtip("beDate") ?
						View.VISIBLE : View.INVISIBLE);
			}
		}
	}
}
