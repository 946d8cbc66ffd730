/*
 * Screen where the user picks listening filters (gender, sentiment, age, language, location,
 * topic, family-friendly) and sends them when Back is pressed. onCreate wires the views, then
 * getListFilters asks the server which filters are on; its callback sets the *Enabled flags that
 * onClick and onKeyDown later read. A tap on a disabled filter shows "Coming soon !", while a tap
 * on an enabled one stores its value in a string field, and tapping the same choice again clears
 * it. On Back, onKeyDown packs the enabled, non-empty choices into JSON and hands them to
 * postFilters, which closes the screen once a JSON object reply arrives.
 */
package com.syrafen.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syrafen.android.R;
import com.syrafen.android.api.APIClient;
import com.syrafen.android.api.APIResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltersActivity extends Activity implements View.OnClickListener {

	private ImageView male, female, happy, sad, angry;
	private TextView child, youth, young, wise;
	private Spinner location, language;
	private EditText topic;
	private ToggleButton family;
	/**
	 * Current choices; "" means nothing is chosen, and empty values are left out of the posted
	 * filters.
	 */
	private String gender, sentiment, lang, geo, age;
	/**
	 * Server-side switches for each filter; they stay false until getListFilters succeeds, so
	 * every control starts out behaving as disabled.
	 */
	private boolean familyEnabled, genderEnabled, topicEnabled, sentimentEnabled,
			langEnabled, geoEnabled, ageEnabled;
	private APIClient apiClient;
	/**
	 * Gender choices; onKeyDown maps these to numbers rather than sending the strings.
	 */
	private final String MALE_KEY = "male";
	private final String FEMALE_KEY = "female";
	/**
	 * Sentiment values stored and sent as-is, so the server receives "positive", "neutral" or
	 * "negative".
	 */
	private final String HAPPY_KEY = "positive";
	private final String SAD_KEY = "neutral";
	private final String ANGRY_KEY = "negative";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this order
		// cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filters);

		apiClient = APIClient.getInstance(this);

		male = (ImageView) findViewById(R.id.male);
		female = (ImageView) findViewById(R.id.female);
		happy = (ImageView) findViewById(R.id.happy);
		sad = (ImageView) findViewById(R.id.sad);
		angry = (ImageView) findViewById(R.id.angry);
		child = (TextView) findViewById(R.id.child);
		youth = (TextView) findViewById(R.id.youth);
		young = (TextView) findViewById(R.id.young);
		wise = (TextView) findViewById(R.id.wise);
		location = (Spinner) findViewById(R.id.location);
		language = (Spinner) findViewById(R.id.language);
		topic = (EditText) findViewById(R.id.topic);
		family = (ToggleButton) findViewById(R.id.family);
		final LinearLayout langArea = (LinearLayout) findViewById(R.id.languageArea);
		final LinearLayout locArea = (LinearLayout) findViewById(R.id.locationArea);

		// Start with no choices and all filters off, matching the state before the server answers.
		gender = "";
		sentiment = "";
		lang = "";
		geo = "";
		age = "";
		familyEnabled = false;
		genderEnabled = false;
		topicEnabled = false;
		sentimentEnabled = false;
		langEnabled = false;
		geoEnabled = false;
		ageEnabled = false;

		male.setOnClickListener(this);
		female.setOnClickListener(this);
		happy.setOnClickListener(this);
		sad.setOnClickListener(this);
		angry.setOnClickListener(this);
		child.setOnClickListener(this);
		young.setOnClickListener(this);
		youth.setOnClickListener(this);
		wise.setOnClickListener(this);
		// The two area layouts are clickable so that onClick can show "Coming soon !" for location
		// or language while their spinners are disabled.
		langArea.setOnClickListener(this);
		locArea.setOnClickListener(this);

		// Only these four widgets have their enabled state tied to flags; the gender, sentiment
		// and age views stay clickable, and onClick checks their flags instead.
		location.setEnabled(geoEnabled);
		topic.setEnabled(topicEnabled);
		language.setEnabled(langEnabled);
		family.setEnabled(familyEnabled);

		// The toggle only gives feedback here; its checked state is read again in onKeyDown.
		family.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					Toast.makeText(FiltersActivity.this, "On!",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(FiltersActivity.this, "Off!",
							Toast.LENGTH_SHORT).show();
			}
		});
		// The request runs asynchronously, so the adapters below are set before the flags arrive,
		// and the callback later enables the spinners.
		getListFilters();
		final ArrayAdapter<CharSequence> adapterLocation = ArrayAdapter
				.createFromResource(this, R.array.location,
						R.layout.spinner_item);
		location.setAdapter(adapterLocation);
		location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A Spinner also reports its initial selection after layout, so geo holds the
				// first array entry even if the user never touches it.
				geo = adapterLocation.getItem(position).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		final ArrayAdapter<CharSequence> adapterLanguage = ArrayAdapter
				.createFromResource(this, R.array.language,
						R.layout.spinner_item);
		language.setAdapter(adapterLanguage);
		language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				lang = adapterLanguage.getItem(position).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
    /**
     * Shows a cancellable progress dialog, then fetches the filter switches; every callback path
     * dismisses the dialog.
     */
    private void getListFilters(){
    	final ProgressDialog pd=new ProgressDialog(FiltersActivity.this);
		pd.setMessage("please wait ...");
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();
	apiClient.getListFilters(new APIResult() {
			@Override
			public void onProgress(int bytesWritten) {
			}
			@Override
			public void success(JSONObject result) {
				try {
					// Each value counts as on when it is non-zero, e.g. 1 gives true and 0 gives
					// false. getInt throws on a missing key, so later flags keep their old value:
					// if byLang is missing, age and geo are set, while language, sentiment, topic,
					// gender and family stay false.
					ageEnabled=result.getInt("sonic.filters.byAge")!=0;
					geoEnabled=result.getInt("sonic.filters.byGeo")!=0;
					langEnabled=result.getInt("sonic.filters.byLang")!=0;
					sentimentEnabled=result.getInt("sonic.filters.bySentiment")!=0;
					topicEnabled=result.getInt("sonic.filters.byTopic")!=0;
					genderEnabled=result.getInt("sonic.filters.byGender")!=0;
					familyEnabled=result.getInt("sonic.filters.byFamilyFriendly")!=0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//set settings of buttons, also after a missing key, so they follow the flags
				location.setEnabled(geoEnabled);
				// Gender, age and sentiment have no widget to enable here; their flags take effect
				// through the checks in onClick.
				language.setEnabled(langEnabled);
				family.setEnabled(familyEnabled);
				topic.setEnabled(topicEnabled);
				pd.dismiss();
			}
			@Override
			public void fail(JSONObject result) {
				// The flags are left false, so every filter shows "Coming soon !" and Back leaves
				// without posting.
				Toast.makeText(FiltersActivity.this, "Problem on internet connection", Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
			@Override
			public void success(JSONArray result) {
				// An array reply changes no flags, so all filters stay off.
				pd.dismiss();
			}
			@Override
			public void fail(JSONArray result) {
				Toast.makeText(FiltersActivity.this, "Problem on internet connection", Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
		});
    }
	/**
	 * Each gender, age and sentiment group works as a radio group that can be cleared: choosing an
	 * item highlights it and resets the others, and tapping the chosen item again empties the
	 * value.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.male:
			// Example: with gender "male", tapping male sets gender to "" and shows the plain
			// icon; tapping female instead sets "female" and resets the male icon.
			if(genderEnabled){
				if (gender.equals(MALE_KEY)) {
					gender = "";
					male.setImageResource(R.drawable.male);
				} else {
					gender = MALE_KEY;
					male.setImageResource(R.drawable.male_selected);
					female.setImageResource(R.drawable.female);
				}
			}else{
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.female:
			if(genderEnabled){
				if (gender.equals(FEMALE_KEY)) {
					gender = "";
					female.setImageResource(R.drawable.female);
				} else {
					gender = FEMALE_KEY;
					male.setImageResource(R.drawable.male);
					female.setImageResource(R.drawable.female_selected);
				}
			}else{
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.child:
			if(ageEnabled){				
				// The age value is the text of the string resource itself, so that text is what
				// onKeyDown sends as "age".
				if (age.equals(getString(R.string.child))) {
					age = "";
					child.setTextColor(getResources().getColor(R.color.gray));
				} else {
					age = getString(R.string.child);
					// Only the chosen label gets the selected color; the other three are reset to
					// gray, so at most one age is highlighted.
					child.setTextColor(getResources().getColor(
							R.color.filter_selected));
					youth.setTextColor(getResources().getColor(R.color.gray));
					young.setTextColor(getResources().getColor(R.color.gray));
					wise.setTextColor(getResources().getColor(R.color.gray));
				}
			}else{
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.youth:	
			if(ageEnabled){
				if (age.equals(getString(R.string.youth))) {
					age = "";
					youth.setTextColor(getResources().getColor(R.color.gray));
				} else {
					age = getString(R.string.youth);
					youth.setTextColor(getResources().getColor(
							R.color.filter_selected));
					young.setTextColor(getResources().getColor(R.color.gray));
					child.setTextColor(getResources().getColor(R.color.gray));
					wise.setTextColor(getResources().getColor(R.color.gray));
				}
			}else{
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.young:
			if(ageEnabled){
				if (age.equals(getString(R.string.young))) {
					age = "";
					young.setTextColor(getResources().getColor(R.color.gray));
				} else {
					age = getString(R.string.young);
					young.setTextColor(getResources().getColor(
							R.color.filter_selected));
					youth.setTextColor(getResources().getColor(R.color.gray));
					child.setTextColor(getResources().getColor(R.color.gray));
					wise.setTextColor(getResources().getColor(R.color.gray));
				}
			}else{
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.wise:
			if(ageEnabled){
				if (age.equals(getString(R.string.wise))) {
					age = "";
					wise.setTextColor(getResources().getColor(R.color.gray));
				} else {
					age = getString(R.string.wise);
					wise.setTextColor(getResources().getColor(
							R.color.filter_selected));
					child.setTextColor(getResources().getColor(R.color.gray));
					young.setTextColor(getResources().getColor(R.color.gray));
					youth.setTextColor(getResources().getColor(R.color.gray));
				}
			}else{
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;

		// Sentiment follows the same pattern with the three face icons, storing one of the keys
		// declared above.
		case R.id.happy:
			if(sentimentEnabled){
				if (sentiment.equals(HAPPY_KEY)) {
					sentiment = "";
					happy.setImageResource(R.drawable.happy);
				} else {
					sentiment = HAPPY_KEY;
					happy.setImageResource(R.drawable.happy_selected);
					sad.setImageResource(R.drawable.sad);
					angry.setImageResource(R.drawable.angry);
	
				}
			}else{
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.sad:
			if(sentimentEnabled){
				if (sentiment.equals(SAD_KEY)) {
					sentiment = "";
					sad.setImageResource(R.drawable.sad);
				} else {
					sentiment = SAD_KEY;
					happy.setImageResource(R.drawable.happy);
					sad.setImageResource(R.drawable.sad_selected);
					angry.setImageResource(R.drawable.angry);
				}
			}else{
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.angry:
			if(sentimentEnabled){
				if (sentiment.equals(ANGRY_KEY)) {
					sentiment = "";
					angry.setImageResource(R.drawable.angry);
				} else {
					sentiment = ANGRY_KEY;
					happy.setImageResource(R.drawable.happy);
					sad.setImageResource(R.drawable.sad);
					angry.setImageResource(R.drawable.angry_selected);

				}
			}else{
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;
		// Location and language values come from the spinner listeners; this click only gives
		// feedback when the filter is off.
		case R.id.locationArea:
			if(!geoEnabled){
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.languageArea:
			if(!langEnabled){
				Toast.makeText(FiltersActivity.this, "Coming soon !", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With every filter off (including after a failed fetch), Back closes the screen
			// normally without posting anything.
			if(!ageEnabled && !geoEnabled  && !langEnabled && !sentimentEnabled && !topicEnabled && !genderEnabled && !familyEnabled){
				return super.onKeyDown(keyCode, event);
			}
			// Otherwise Back is consumed (true is returned below), and the screen closes only from
			// the postFilters callbacks.
			JSONObject filters = new JSONObject();
			try {
				// A filter is added only when it is on and has a value, so unset choices are not
				// sent at all.
				if(ageEnabled && !age.equals(""))
					filters.put("age", age);
				// Gender is sent as a number: female maps to 0, male to 1, and no choice leaves
				// the key out.
				if(genderEnabled){
					if (gender.equals(FEMALE_KEY))
						filters.put("gender", 0);
					else if (gender.equals(MALE_KEY))
						filters.put("gender", 1);
				}
				if(langEnabled && !lang.equals(""))
					filters.put("language", lang);
				if(geoEnabled && !geo.equals(""))
					filters.put("location", geo);
				// Topic is sent whenever it is on, even as an empty string if nothing was typed.
				if(topicEnabled)
					filters.put("topic", topic.getText().toString());
				if(sentimentEnabled && !sentiment.equals(""))
					filters.put("sentiment", sentiment);
				// The nested else belongs to isChecked, so "1" or "0" is sent only when the family
				// filter is on.
				if(familyEnabled)
					if (family.isChecked())
						filters.put("familyFriendly", "1");
					else
						filters.put("familyFriendly", "0");
				postFilters(filters);

			} catch (JSONException e) {
				// If a put throws, nothing is posted, and because true is still returned, the
				// screen stays open.
				e.printStackTrace();
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Posts the filters behind a cancellable progress dialog; a JSON object reply of either kind
	 * closes the screen.
	 */
	private void postFilters(JSONObject filters) {
		final ProgressDialog pd=new ProgressDialog(FiltersActivity.this);
		pd.setMessage("posting...");
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();
		apiClient.postFilters(filters, new APIResult() {
			@Override
			public void onProgress(int bytesWritten) {
			}
			@Override
			public void success(JSONObject result) {
				try {
					// Shows the server's "status" text; if that key is missing, the toast is
					// skipped but the screen still closes.
					Toast.makeText(FiltersActivity.this, result.getString("status"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pd.dismiss();
				FiltersActivity.this.finish();
			}
			@Override
			public void fail(JSONObject result) {
				// The screen also closes on failure, so the user's choices are dropped and not
				// retried.
				Toast.makeText(FiltersActivity.this, "Problem on internet connection", Toast.LENGTH_SHORT).show();
				pd.dismiss();
				FiltersActivity.this.finish();
			}
			@Override
			public void success(JSONArray result) {
				// Array replies only dismiss the dialog, so the screen stays open and another Back
				// press posts again.
				pd.dismiss();
			}
			@Override
			public void fail(JSONArray result) {
				pd.dismiss();
			}
		});
	}
}
