/*
 * Form for filing an issue report, made of four enum spinners, a locale spinner and a reporter
 * address field. onFinishInflate binds the child views and wires each spinner so its listener
 * writes the chosen value into a public selected* field. Other code can read those fields along
 * with the summary and description text. The reporter field drives an Rx pipeline: it shows a
 * spinner while the user types and looks the address up after a pause. It then marks the address
 * as unknown or confirmed, or offers matching addresses in its drop-down.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.JiraClient;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public final class ReportIssueView extends ScrollView {
    @Bind(R.id.debug_summary)
    public FLEditText summary;
    @Bind(R.id.debug_description)
    public FLEditText description;
    @Bind(R.id.debug_attachment)
    public ImageView attachment;
    @Bind(R.id.debug_type)
    public Spinner type;
    @Bind(R.id.debug_priority)
    public Spinner priority;
    @Bind(R.id.debug_repro)
    public Spinner repro;
    @Bind(R.id.debug_area)
    public Spinner area;
    @Bind(R.id.debug_reporter)
    public MaterialAutoCompleteTextView reporter;
    @Bind(R.id.debug_locale)
    public Spinner locale;

    /**
     * Defaults shown before the user picks anything; onFinishInflate selects them in the spinners
     * by ordinal.
     */
    public Types selectedType = Types.Bug;
    public Priority selectedPriority = Priority.Normal;
    public Area selectedArea = Area.AND;
    public Repro selectedRepro = Repro.DidNotTry;
    /**
     * Filled in onFinishInflate from every locale the runtime reports, in that order.
     */
    public ArrayList<LocaleOption> locales;
    /**
     * Also set directly in onFinishInflate, not only in the listener, so it holds the default even
     * if no selection callback arrives.
     */
    public LocaleOption selectedLocale;

    @Bind(R.id.debug_username_status)
    ImageView reporterImage;
    @Bind(R.id.debug_username_loading)
    FLBusyView reporterLoading;

    public ReportIssueView(Context context) {
        super(context);
    }

    public ReportIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReportIssueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();

        // Binding must come first, because every step below uses the bound spinners and text
        // fields.
        ButterKnife.bind(this);

        final EnumAdapter typeAdapter = new EnumAdapter(getContext(), Types.class);
        type.setAdapter(typeAdapter);
        // The enum ordinal is used as the spinner position, which relies on EnumAdapter listing
        // constants in declaration order.
        type.setSelection(selectedType.ordinal());
        type.setOnItemSelectedListener(new SpinnerSelectionListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedType = (Types) typeAdapter.getValue(pos);
            }
        });

        final EnumAdapter priorityAdapter = new EnumAdapter(getContext(), Priority.class);
        priority.setAdapter(priorityAdapter);
        // Normal is ordinal 3, so the fourth priority row starts selected.
        priority.setSelection(selectedPriority.ordinal());
        priority.setOnItemSelectedListener(new SpinnerSelectionListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedPriority = (Priority) priorityAdapter.getValue(pos);
            }
        });

        final EnumAdapter areaAdapter = new EnumAdapter(getContext(), Area.class);
        area.setAdapter(areaAdapter);
        area.setSelection(selectedArea.ordinal());
        area.setOnItemSelectedListener(new SpinnerSelectionListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedArea = (Area) areaAdapter.getValue(pos);
            }
        });

        final EnumAdapter reproAdapter = new EnumAdapter(getContext(), Repro.class);
        repro.setAdapter(reproAdapter);
        repro.setSelection(selectedRepro.ordinal());
        repro.setOnItemSelectedListener(new SpinnerSelectionListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedRepro = (Repro) reproAdapter.getValue(pos);
            }
        });

        // The device's configured locale decides which row starts selected.
        Locale defaultDisplayLocale = this.getResources().getConfiguration().locale;
        locales = new ArrayList<>();
        int defaultLocaleId = 0;
        for (Locale locale : Locale.getAvailableLocales()) {
            locales.add(new LocaleOption(locale.getDisplayName(), locale.toString()));
            // Locales are matched by display name, not by code. A later locale with the same name
            // overwrites an earlier match, and with no match the default stays at index 0, the
            // first locale.
            if (defaultDisplayLocale.getDisplayName().equals(locale.getDisplayName())) {
                defaultLocaleId = locales.size() - 1;
            }
        }

        // ArrayAdapter shows each LocaleOption through its toString, using the framework's plain
        // spinner layouts.
        final ArrayAdapter<LocaleOption> adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, locales);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locale.setAdapter(adapter);
        selectedLocale = adapter.getItem(defaultLocaleId);
        locale.setSelection(defaultLocaleId);
        locale.setOnItemSelectedListener(new SpinnerSelectionListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int itemIndex, long id) {
                selectedLocale = adapter.getItem(itemIndex);
            }
        });

        // Account service names come first. Only when that list is null does it fall back to the
        // addresses stored under report_issue_previously_used_email_addresses, copied into a new
        // list.
        List<String> previouslyUsedEmails = FlipboardManager.instance.user.getAccountServiceNames();
        if (previouslyUsedEmails == null) {
            previouslyUsedEmails = new ArrayList<>(FlipboardManager.instance.prefs.getStringSet("report_issue_previously_used_email_addresses", new TreeSet<String>()));
        }
        if (!previouslyUsedEmails.isEmpty()) {
            // The first entry pre-fills the field. textChanges emits the current text on
            // subscription, so this pre-filled address is looked up too.
            reporter.setText(previouslyUsedEmails.get(0));
        }
        previouslyUsedEmails.removeAll(Collections.singleton(null));

        // Each text change first switches to the loading state with black text. debounce then
        // passes on only text left unchanged for 500 ms, and concatMap runs those lookups one
        // after another, in order.
        com.jakewharton.rxbinding.widget.RxTextView.textChanges(reporter)
                .doOnNext(new rx.functions.Action1<CharSequence>() {
                    @Override
                    public final void call(CharSequence text) {
                        reporterLoading.setVisibility(View.VISIBLE);
                        reporterImage.setVisibility(View.GONE);
                        reporter.setTextColor(getResources().getColor(R.color.black));
                    }
                })
                .debounce(500, TimeUnit.MILLISECONDS)
                .concatMap((rx.functions.Func1) new rx.functions.Func1<CharSequence, Object>() {
                    @Override
                    public final Object call(CharSequence text) {
                        // A failed lookup counts as no match; the stream goes on for the next text.
                        return JiraClient.getInstance().findUser(text.toString())
                                .onErrorReturn(new rx.functions.Func1<Throwable, List<JiraClient.User>>() {
                                    @Override
                                    public final List<JiraClient.User> call(Throwable throwable) {
                                        throwable.printStackTrace();
                                        return Collections.emptyList();
                                    }
                                });
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new rx.functions.Action1<Object>() {
                    @Override
                    public final void call(Object o) {
                        List<JiraClient.User> users = (List<JiraClient.User>) o;
                        // An empty result, which includes a failed lookup, marks the address
                        // unknown: red text, the votedown image, and a drop-down that is emptied
                        // and closed.
                        if (users.isEmpty()) {
                            reporterImage.setImageResource(R.drawable.actionsheet_votedown);
                            reporterImage.setVisibility(View.VISIBLE);
                            reporterLoading.setVisibility(View.GONE);
                            reporter.setTextColor(getResources().getColor(R.color.red));
                            ArrayAdapter adapter = (ArrayAdapter) reporter.getAdapter();
                            if (adapter != null) {
                                adapter.clear();
                            }
                            reporter.dismissDropDown();
                        } else if (users.size() == 1 && users.get(0).emailAddress.equals(reporter.getText().toString())) {
                            // The entered address matches the only user found
                            reporterImage.setImageResource(R.drawable.vip_account);
                            // The text keeps the black colour set in the loading step, and the
                            // status image replaces the loading spinner.
                            reporterImage.setVisibility(View.VISIBLE);
                            reporterLoading.setVisibility(View.GONE);
                            reporter.dismissDropDown();
                        } else {
                            // Several results, or one that differs from the typed text, replace
                            // the drop-down with the found addresses and open it. The loading
                            // spinner is not hidden in this branch.
                            reporter.dismissDropDown();
                            ArrayList<String> userNames = new ArrayList<>(users.size());
                            for (JiraClient.User user : users) {
                                userNames.add(user.emailAddress);
                            }
                            ArrayAdapter<String> reporterAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(userNames));
                            reporterAdapter.notifyDataSetChanged();
                            reporter.setAdapter(reporterAdapter);
                            reporter.showDropDown();
                        }
                    }
                })
                .subscribe(new ResponseSubscriber<List<JiraClient.User>>() {
                    // Lookup errors have already been turned into empty lists, so onError only
                    // receives failures from elsewhere in the chain, handed on to
                    // ResponseSubscriber.
                    @Override
                    public final void onError(Throwable throwable) {
                        super.onError(throwable);
                    }
                })
        ;
    }

    /**
     * The choices of the issue report's spinner for the part of the product it concerns (AND is the Android app), in the order shown.
     */
    public enum Area {
        AND, API, CONTENT, ADS
    }

    /**
     * The choices of the issue report's spinner for how urgent it is, in the order shown.
     */
    public enum Priority {
        Blocker, Critical, High, Normal, Low
    }

    /**
     * The choices of the issue report's spinner for how often it reproduces, in the order shown.
     */
    public enum Repro {
        Always, Sometimes, Once, DidNotTry
    }

    /**
     * The choices of the issue report's spinner for the kind of issue, in the order shown.
     */
    public enum Types {
        Bug, Improvement, Task, Crash
    }
}
