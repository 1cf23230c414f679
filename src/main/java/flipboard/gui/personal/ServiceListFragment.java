/*
 * Lists the sections and folders that one service offers the user, and lets the user sign out of
 * that service. newInstance stores the service id, a page key and an optional title as arguments.
 * onCreateView reads them, sets up the toolbar and asks Flap for the section list, then fills the
 * list on the main thread or shows the empty state. A tap opens a feed in SectionActivity or a
 * subfolder through AccountFlowLauncher. The options menu adds the service's web links and a
 * sign-out item whose confirm dialog depends on the service.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.BaseFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.ActionSheetListener;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.model.UserService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.RequestCallback;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.AccountFlowLauncher;

import java.util.List;

/**
 * Displays a list of items for a specific service.
 */
public class ServiceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView and read later by the menu and signOut, which therefore depend on the
     * view having been created.
     */
    String serviceId;

    @Bind(R.id.toolbar)
    FLToolbar toolbar;

    @Bind(R.id.menu_list_common)
    EditableListView serviceList;

    /**
     * True only when serviceId is googlereader and the config's GoogleReaderDisabled is set; it
     * turns sign-out into removal in both the menu label and the dialog.
     */
    private boolean googleReaderDisabled;

    /**
     * The title may be null, in which case onCreateView uses the service's name.
     */
    public static ServiceListFragment newInstance(String id, String pageKey, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("service_id", id);
        bundle.putString("pageKey", pageKey);
        bundle.putString("title", title);
        ServiceListFragment serviceListFragment = new ServiceListFragment();
        serviceListFragment.setArguments(bundle);
        return serviceListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //拉取一个内容树视图
        final ContentDrawerView view = (ContentDrawerView) View.inflate(getActivity(), R.layout.content_drawer_menu,
                null);
        // Binds toolbar and serviceList from the inflated drawer view before either is used.
        ButterKnife.bind(this, view);
        ((FlipboardActivity) getActivity()).setSupportActionBar(toolbar);
        // Makes the fragment take part in the options menu, so onCreateOptionsMenu runs.
        setHasOptionsMenu(true);

        final Bundle arguments = getArguments();
        serviceId = arguments.getString("service_id");
        final ConfigService service = FlipboardManager.instance.getConfigService(serviceId);

        serviceList.setOnItemClickListener(this);

        //设置title
        String title = arguments.getString("title");
        if (title == null) {
            title = service.getName();
        }
        toolbar.setTitle(title);
        // The toolbar is the screen's action bar, which shows the activity's title once it is created.
        getActivity().setTitle(title);
        googleReaderDisabled = serviceId.equals("googlereader") && FlipboardManager.instance.getConfigSetting().GoogleReaderDisabled;

        final String pageKey = arguments.getString("pageKey");
        User user = FlipboardManager.instance.user;
        // The request is asynchronous; an empty or missing result and a failure both show the
        // view's empty state.
        FlipboardManager.instance.getFlap().loadSectionList(user, service, pageKey, new RequestCallback() {
            @Override
            public void notifySuccess(Object result) {
                SectionListResult sectionListResult = (SectionListResult) result;
                List<ContentDrawerListItem> items = sectionListResult.getItems();
                if (items == null || items.isEmpty()) {
                    view.showEmptyState();
                } else if (service.id.equals("flipboard")) {
                    showItems(items, sectionListResult.pageKey, FlipboardManager.instance.user.getAccount("flipboard"));
                } else {
                    showItems(items, sectionListResult.pageKey, null);
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                view.showEmptyState();
            }

            private void showItems(final List<ContentDrawerListItem> items, final String pageKey, final Account account) {
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result can arrive after the fragment has left its activity; the list
                        // is then left untouched.
                        if (getActivity() != null) {
                            serviceList.setAccount(account, 0);
                            serviceList.setItems(items);
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared and rebuilt in full each time it is created.
        menu.clear();

        final SparseArray<String> urls = new SparseArray<>();
        for (UserService.WebLink link : FlipboardManager.instance.user.getWebLinks(serviceId)) {
            menu.add(link.title);
            // Links are keyed by the hash of their title. Example: two links both titled Help
            // share one key, so the second URL wins; a click reads the item title's hash back to
            // find the URL.
            urls.put(link.title.hashCode(), link.url);
        }

        if (urls.size() > 0) {
            // A listener is added each time the menu is created. The web-link listener starts a
            // VIEW intent for the items that have a URL and leaves the others, such as the
            // sign-out entry, to the next listener.
            toolbar.addOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String url = urls.get(item.getTitle().hashCode());
                    if (url == null) {
                        return false;
                    }
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));

                    return true;
                }
            });
        }

        // The item reads remove_button when googleReaderDisabled is set, and sign_out otherwise.
        menu.add(0, R.id.menu_sign_out, 0, googleReaderDisabled ? R.string.remove_button : R.string.sign_out);
        // This listener reports every click as handled, whether or not it came from the sign-out
        // item.
        toolbar.addOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_sign_out) {
                    signOut();
                }

                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Every row is taken to be a SectionListItem; types other than feed and folder, and
        // folders without a page key, do nothing.
        ContentDrawerListItem listItem = (ContentDrawerListItem) serviceList.getItemAtPosition(i);
        SectionListItem sectionListItem = (SectionListItem) listItem;
        if (sectionListItem.type.equals("feed")) {
            // The user's existing section for the remote id is reused; a temp section is built
            // from the list item only when none exists.
            Section section = FlipboardManager.instance.user.getSection(sectionListItem.remoteid.toString());
            if (section == null) {
                section = Section.fromListItem(listItem);
                FlipboardManager.instance.user.addTempSection(section);
            }

            // The section is opened by its remote id in the sid extra, with toc as the source.
            Intent intent = new Intent(getActivity(), SectionActivity.class);
            intent.putExtra("source", "toc");
            intent.putExtra("sid", section.descriptor.remoteid);
            startActivity(intent);
        } else if (sectionListItem.type.equals("folder")) {
            if (sectionListItem.pageKey != null) {
                ConfigService service = FlipboardManager.instance.getConfigService(sectionListItem.service);
                AccountFlowLauncher.openServiceFolder(getActivity(), service, sectionListItem.pageKey, sectionListItem.title);
            }
        }
    }

    public void signOut() {
        // Does nothing when sign-out is disabled app-wide; otherwise a confirm dialog performs one
        // of three actions, chosen by service.
        if (!FlipboardManager.instance.isSignOutDisabled()) {
            String serviceName = FlipboardManager.instance.getConfigService(serviceId).getName();
            final FlipboardActivity activity = (FlipboardActivity) getActivity();
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setNegativeButton(R.string.cancel_button);
            // When googleReaderDisabled is set, confirming signs out of this service and closes
            // the activity.
            if (googleReaderDisabled) {
                confirmDialog.title = activity.getString(R.string.confirm_remove_gr_title);
                confirmDialog.message = activity.getString(R.string.confirm_remove_gr_msg);
                confirmDialog.setPositiveButton(R.string.remove_button);
                confirmDialog.listener = new ActionSheetListener() {
                    @Override
                    public void onPositiveButtonClicked(DialogFragment fragment) {
                        fragment.dismiss();
                        FlipboardManager.instance.signOutOfService(ServiceListFragment.this.serviceId);
                        getActivity().finish();
                    }
                };
            } else {
                confirmDialog.title = Format.format(activity.getString(R.string.confirm_sign_out_title_format), serviceName);
                confirmDialog.setPositiveButton(R.string.sign_out);
                // True only when serviceId equals flipboard. Confirming then finishes the activity
                // and calls FlipboardManager.signOut with the fragment's activity.
                if (!(serviceId == null || !serviceId.equals("flipboard"))) {
                    confirmDialog.setMessage(R.string.confirm_sign_out_msg_flipboard);
                    confirmDialog.listener = new ActionSheetListener() {
                        @Override
                        public void onPositiveButtonClicked(DialogFragment fragment) {
                            fragment.dismiss();
                            activity.finish();
                            FlipboardManager.instance.signOut((FlipboardActivity) getActivity());
                        }
                    };
                } else {
                    // For any other service, the service name fills the title and message, and
                    // confirming signs out of that service alone and closes the activity.
                    confirmDialog.message = Format.format(activity.getString(R.string.confirm_sign_out_msg_format), serviceName);
                    confirmDialog.listener = new ActionSheetListener() {
                        @Override
                        public void onPositiveButtonClicked(DialogFragment fragment) {
                            fragment.dismiss();
                            FlipboardManager.instance.signOutOfService(ServiceListFragment.this.serviceId);
                            getActivity().finish();
                        }
                    };
                }
            }
            // Shown through the activity's support fragment manager under the tag sign_out.
            confirmDialog.show(activity.getSupportFragmentManager(), "sign_out");
        }
    }
}
