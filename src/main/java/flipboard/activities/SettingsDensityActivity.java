package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.service.Section;

import java.util.Arrays;
import java.util.List;

/**
 * Picks how many items the pages of a section ("sid") hold: the layouts' own choice, or fewer or
 * more. The choice is kept with the section; the caller reloads the section when it changed.
 */
public class SettingsDensityActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /** The choices; null leaves it to the layouts. */
    static final List<String> DENSITIES = Arrays.asList(null, "low", "high");

    private Section section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = flipboardManager.user.getSection(getIntent().getStringExtra("sid"));
        // An unknown or missing "sid" closes the screen with no result set.
        if (section == null) {
            finish();
            return;
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The labels line up with DENSITIES by position; a new choice goes into both lists at the
        // same place.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                Arrays.asList("auto", "low", "high")));
        // An override not in DENSITIES gives -1 from indexOf, which max turns into 0, the "auto"
        // row. For example, "high" checks row 2.
        list.setItemChecked(Math.max(0, DENSITIES.indexOf(section.getItemDensityOverride())), true);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking the row already checked still marks the details modified and returns RESULT_OK.
        section.details.itemDensityOverride = DENSITIES.get(position);
        section.details.modified = true;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String getPageName() {
        return "settings_density";
    }
}
