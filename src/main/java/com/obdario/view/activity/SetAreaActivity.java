/*
 * Lets the user pick a region in up to three drill-down steps (country, then province, then city),
 * with each step shown by a fresh instance of this same activity. onCreate reads the step
 * ("level") and any chosen country and province from the launching intent. It parses the whole
 * region tree from the citys.xml asset and fills a vertical list with one LocationItem per entry.
 * Tapping an entry either launches the next step or, at a leaf, sets result code 2 with "province"
 * and "city" strings and finishes. A city step passes its result back up through onActivityResult,
 * so the chain of pickers closes together.
 */
package com.obdario.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdario.model.entity.Country;
import com.obdario.model.entity.Province;
import com.obdario.model.net.XmlReader;
import com.obdario.view.BaseActivity;
import com.obdario.view.custom.LocationItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import yueliao.weiling.R;

public class SetAreaActivity extends BaseActivity implements View.OnClickListener {
    private final String Tag = "SetAreaActivity";
    Button         button_left;
    Button         button_right;
    TextView       tv_title;

    private LinearLayout mRegionLayout;

    private Country  mCountry;
    private Province mProvince;

    /**
     * Full tree parsed from the asset; the country step lists it directly, and its rows index into
     * it by position.
     */
    private ArrayList<Country>  countryList;
    /**
     * Current step, one of the LEVEL_ constants; it is read from the intent and also consulted by
     * each row's click listener.
     */
    private int                 level   = 0;
    /**
     * cityArray and provinceArray hold only the current step's entries; they start empty, so the
     * display loops draw nothing when that step's data is missing.
     */
    private ArrayList<String>   cityArray     = new ArrayList<String>();
    private ArrayList<Province> provinceArray = new ArrayList<Province>();

    private final int LEVEL_COUNTRY  = 0;
    private final int LEVEL_PROVINCE = 1;
    private final int LEVEL_CITY     = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_area_layout);
        // Views must exist and data must be loaded before showRegion adds rows to mRegionLayout,
        // so this order matters.
        init();
        initData();
        showRegion();
    }

    public void init() {
        button_left = (Button) findViewById(R.id.button_left);
        button_right = (Button) findViewById(R.id.button_right);
        tv_title = (TextView) findViewById(R.id.tv_title_center);
        mRegionLayout = (LinearLayout) findViewById(R.id.region_list);
        button_right.setOnClickListener(this);
        button_left.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_left:
                finish();
                break;
            case R.id.button_right:
                Intent intent = new Intent(SetAreaActivity.this, UserBaseInfoActivity.class);
                // A parent picker receiving this RESULT_CANCELED does not forward it, but still
                // finishes.
                setResult(RESULT_CANCELED, intent);
                finish();
                break;

            default:
                break;
        }
    }

    private void initData() {
        // A missing "level" defaults to the province step, so a plain launch with no extras shows
        // provinces.
        level = getIntent().getIntExtra("level", 1);
        mCountry = (Country) getIntent().getSerializableExtra("region");
        mProvince = (Province) getIntent().getSerializableExtra("province");

        try {
            countryList = parseCountrys();
            // With no country passed in, the first country in the asset is used, so the province
            // step still has data to show.
            if (mCountry == null) mCountry = countryList.get(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        switch (level) {
            case LEVEL_COUNTRY:
                try {
                    countryList = parseCountrys();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case LEVEL_PROVINCE:
                if (mCountry != null) {
                    provinceArray = mCountry.getProvinceArray();
                }
                break;
            case LEVEL_CITY:
                if (mCountry != null && mProvince != null) {
                    // The city step needs both country and province from the intent; otherwise
                    // cityArray stays empty and no rows appear.
                    cityArray = mProvince.getCityArray();
                }
                break;

            default:
                break;
        }
    }

    private void showRegion() {
        switch (level) {
            case LEVEL_COUNTRY:
                showCountryList();
                break;
            case LEVEL_PROVINCE:
                showProvince();
                break;
            case LEVEL_CITY:
                showCity();
                break;

            default:
                break;
        }
    }

    private void showCountryList() {
        // Country rows take their text from countryList inside updateUI, so no label or province
        // is passed.
        for (int i = 0; i < countryList.size(); i++) {
            updateUI(level, i, null, null);
        }
    }

    private void showProvince() {
        for (int i = 0; i < provinceArray.size(); i++) {
            // Each province row gets its name as the label and the Province itself, so the row can
            // check whether it has cities.
            updateUI(level, i, provinceArray.get(i).getProvince(), provinceArray.get(i));
        }
    }

    private void showCity() {
        for (int i = 0; i < cityArray.size(); i++) {
            updateUI(level, i, cityArray.get(i), null);
        }
    }

    /**
     * Builds one row, labels it for the current step, appends it to mRegionLayout and attaches the
     * click that moves on. position is the row's index in the current step's list, and the click
     * handler uses it to look up the same entry again.
     */
    private void updateUI(int level, final int position, final String region,
                          final Province province) {
        LocationItem item = new LocationItem(this);
        item.setGravity(Gravity.CENTER);
        switch (level) {
            case LEVEL_COUNTRY:
                Country country = countryList.get(position);
                item.mLocation.setText(country.getCountry());
                if (position == countryList.size() - 1) {
                }
                break;
            case LEVEL_PROVINCE:
                // The jumper is hidden for provinces with no cities, signalling that a tap selects
                // the province directly.
                if (!province.isThreeLevelEnable()) {
                    item.mJumper.setVisibility(View.INVISIBLE);
                }
                if (position == provinceArray.size() - 1) {
                }
                item.mLocation.setText(region);

                break;
            case LEVEL_CITY:
                if (position == cityArray.size() - 1) {
                }
                // Cities are the last step, so no city row shows the jumper.
                item.mJumper.setVisibility(View.INVISIBLE);
                item.mLocation.setText(region);
                break;

            default:
                break;
        }
        mRegionLayout.addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(SetAreaActivity.this, SetAreaActivity.class);
                switch (SetAreaActivity.this.level) {
                    case LEVEL_COUNTRY:
                        i.putExtra("level", LEVEL_PROVINCE);
                        // Remembers the chosen country; the next step is started without expecting
                        // a result, so this screen stays open beneath it.
                        mCountry = countryList.get(position);
                        i.putExtra("region", mCountry);
                        startMyActivity(i);
                        break;
                    case LEVEL_PROVINCE:
                        if (province != null) {
                            if (province.isThreeLevelEnable()) {
                                i.putExtra("level", LEVEL_CITY);
                                i.putExtra("region", mCountry);
                                // position indexes mCountry's province list, the same list that
                                // provinceArray was taken from in initData, so this is the tapped
                                // province.
                                i.putExtra("province",
                                        (Serializable) mCountry.getProvinceArray().get(position));
                                // Started for result with request code 2, so the chosen city comes
                                // back through onActivityResult.
                                startMyActivityForResult(i, 2);
                            } else {
                                Intent intent = new Intent(SetAreaActivity.this,
                                        UserBaseInfoActivity.class);
                                // For a two-level pick the country name is sent as "province" and
                                // the province name as "city", reusing the three-level result
                                // keys. Example: tapping province P under country C returns
                                // province=C, city=P.
                                intent.putExtra("province", mCountry.getCountry());
                                intent.putExtra("city", province.getProvince());
                                setResult(2, intent);
                                finish();
                            }
                        }

                        break;
                    case LEVEL_CITY:
                        Intent intent = new Intent(SetAreaActivity.this, UserBaseInfoActivity.class);
                        // "province" carries the province name from the intent, and "city" carries
                        // the tapped row's label.
                        intent.putExtra("province", mProvince.getProvince());
                        intent.putExtra("city", region);
                        setResult(2, intent);
                        finish();

                        break;

                    default:
                        break;
                }
            }
        });
    }

    // Event types returned by XmlReader: 2 = start tag, 3 = end tag, 4 = text
    private ArrayList<Country> parseCountrys() throws IOException{
        // Reads citys.xml as countrys > country(name) > province(name) > city(text) using three
        // nested loops, one per element level. Each inner loop exits on its own element's end tag
        // and hands the finished object to its parent list. If the asset cannot be opened, the
        // list comes back empty.
        InputStream is = null;
        ArrayList<Country> countryList = new ArrayList<Country>();
        try {
            is = this.getAssets().open("citys.xml");

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (is != null) {
            Country mCountry = null;
            Province mProvince = null;
            ArrayList<Province> provinceList = null;
            ArrayList<String> cityList = null;


            XmlReader reader = new XmlReader(is);
            while (true) {
                int type = reader.next();
                if (type == 2 && reader.getName().equals("country")) {
                    mCountry = new Country();
                    mCountry.setCountry(reader.getAttribute("name"));
                    provinceList = new ArrayList<Province>();
                    while (true) {
                        reader.next();
                        String tagname = reader.getName();
                        if (tagname != null) {
                            if (reader.getType() == 2
                                    && tagname.equals("province")) {
                                mProvince = new Province();
                                mProvince.setProvince(reader.getAttribute("name"));
                                // Each province gets a fresh city list; a province stays two-level
                                // unless at least one city element is read.
                                cityList = new ArrayList<String>();
                                while (true) {
                                    reader.next();
                                    tagname = reader.getName();
                                    if (tagname != null) {
                                        if (reader.getType() == 2
                                                && tagname.equals("city")) {
                                            String s = parseText(reader);
                                            // parseText always returns a string, never null, so
                                            // any city element, even an empty one, enables the
                                            // third level and adds an entry.
                                            if (s != null) {
                                                mProvince.setThreeLevelEnable(true);
                                                cityList.add(s);
                                            }
                                        } else {
                                            // A non-start event named province is the province's
                                            // end tag, and only there is the province stored.
                                            if (tagname.equals("province")) {
                                                mProvince.setCityArray(cityList);
                                                provinceList.add(mProvince);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (reader.getType() == 3
                                        && tagname.equals("country")) {
                                    mCountry.setProvinceArray(provinceList);
                                    countryList.add(mCountry);
                                    break;
                                }
                            }

                        }
                    }
                }
                // Parsing stops at the end tag of the root countrys element.
                if (reader.getType() == 3 && reader.getName().equals("countrys")) {
                    break;
                }
            }
        }
        return countryList;
    }

    /**
     * Collects the text of the element whose start tag the reader is on. It remembers the tag
     * name, then concatenates text events until the next event carrying that same name. Example:
     * for <city>A</city> the events are text "A" then the city end tag, giving "A"; for
     * <city></city> it gives "".
     */
    private String parseText(XmlReader reader) throws IOException {
        String endTagName = reader.getName();
        StringBuffer str = new StringBuffer("");
        int t = reader.next();
        while (!endTagName.equals(reader.getName())) {
            if (t == 4) str.append(reader.getText());
            t = reader.next();
        }
        return str.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child picker's code 2 result is passed up unchanged with its data, so the original
        // caller receives the city choice.
        if(resultCode == 2){
            setResult(2,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // This screen closes after any child result, a cancel included.
        finish();
    }
}
