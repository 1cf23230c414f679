/*
 * Hosts a gift picker view, loads the personas config file once the view exists, and logs usage
 * events on entry and exit. The loaded personas reach the view through GiftPersonasCallback and
 * PersonasUpdateTask, which both read the pickerView field.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.GiftPickerView;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

public final class GiftPickerFragment extends BaseFragment {
    GiftPickerView pickerView;
    private String navFrom;

    /**
     * navFrom is kept in the arguments bundle so it survives fragment re-creation; onCreate reads
     * it back for the enter event.
     */
    public static GiftPickerFragment newInstance(String navFrom) {
        GiftPickerFragment fragment = new GiftPickerFragment();
        Bundle args = new Bundle(1);
        args.putString("argument_nav_from", navFrom);
        fragment.setArguments(args);
        return fragment;
    }

    public GiftPickerFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navFrom = getArguments().getString("argument_nav_from");
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, UsageEvent.CommonEventData.gift_picker)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .submit();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the load starts, so the callback tasks find pickerView already set.
        pickerView = new GiftPickerView(getContext());
        FlipboardManager.instance.loadConfigFile("gift-of-flipboard-personas.json", new GiftPersonasCallback(this));
        return pickerView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // pickerView stays null if no view was ever created, and then no exit event is logged.
        if (pickerView != null) {
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.type, UsageEvent.CommonEventData.gift_picker);
            // The selected persona's title is recorded only while sharing, and success is 1 when
            // sharing, otherwise 0.
            if (pickerView.sharing) {
                event.set(UsageEvent.CommonEventData.method, pickerView.selected.title);
            }
            event.set(UsageEvent.CommonEventData.success, pickerView.sharing ? 1 : 0).submit();
        }
    }
}
