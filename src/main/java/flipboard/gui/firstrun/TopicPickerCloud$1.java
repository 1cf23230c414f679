package flipboard.gui.firstrun;

import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.flapresponse.ServerTopicPickerResponse;

import java.util.ArrayList;
import java.util.Collections;

import rx.Subscriber;

public final class TopicPickerCloud$1 extends Subscriber {
    final TopicPickerCloud cloud;

    public TopicPickerCloud$1(TopicPickerCloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public final void onNext(Object obj) {
        ServerTopicPickerResponse value = (ServerTopicPickerResponse) obj;
        // A failed, null or empty server answer falls back to loadTopics, which sets and applies
        // topics itself.
        if (!value.success || value.results == null || value.results.isEmpty()) {
            this.cloud.loadTopics();
            return;
        }
        // Server topics are shuffled and all placed in the first tranche; the other tranches and
        // hierarchy are set to empty lists rather than null.
        Collections.shuffle(value.results);
        this.cloud.topicInfo = new FirstLaunchTopicInfo();
        this.cloud.topicInfo.alwaysFirstTrancheTopics = value.results;
        this.cloud.topicInfo.secondTrancheTopics = new ArrayList<>();
        this.cloud.topicInfo.thirdTrancheTopics = new ArrayList<>();
        this.cloud.topicInfo.topicHierarchy = new ArrayList<>();
    }

    @Override
    public final void onError(Throwable e) {
        this.cloud.loadTopics();
    }

    /**
     * Applies topicInfo only at completion; after a fallback in onNext this applies the same data
     * a second time.
     */
    @Override
    public final void onCompleted() {
        this.cloud.applyTopics();
    }
}
