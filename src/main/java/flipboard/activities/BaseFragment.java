/*
 * Forwards each lifecycle callback to a BehaviorSubject, so a subscriber gets the latest event at
 * once and every later one. Events on the way up are sent after the super call. Events on the way
 * down are sent before it, so a stream bound to PAUSE through DETACH ends before that state is
 * torn down.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.trello.rxlifecycle.FragmentEvent;

import flipboard.toolbox.lifecycle.FragmentLifecycleProvider;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The base of the app's fragments: it sends its lifecycle as {@link FragmentEvent}s (streams bind
 * to them with {@code LifecycleTransformers.bindFragment}), keeps its host as {@link #activity}
 * while attached and whether it is {@link #stopped}.
 */
public class BaseFragment extends Fragment implements FragmentLifecycleProvider {
    /** The host while attached, else null. */
    public FlipboardActivity activity;
    /** True between onStop and the next onStart. */
    public boolean stopped;

    /**
     * Starts empty, so a subscriber that arrives before onAttach sees nothing until ATTACH.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public Observable<FragmentEvent> fragmentEvents() {
        // asObservable hides the subject, so callers cannot push events of their own.
        return lifecycleSubject.asObservable();
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
        // Throws ClassCastException if the host is not a FlipboardActivity.
        activity = (FlipboardActivity) host;
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        // Set after STOP is sent, so a subscriber reacting to STOP still reads false.
        stopped = true;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        // Cleared after DETACH is sent, so a subscriber reacting to DETACH still sees the host.
        activity = null;
        super.onDetach();
    }
}
