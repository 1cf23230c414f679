/*
 * Holder of a social card's views: header and footer containers, the author, comment and reflip
 * avatars, the title, subtitle, reason, badge and action texts, the like and reflip counts, the
 * social buttons row, dividers and four edge spacers.
 */
package flipboard.gui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class SocialCardHolder {
    View actionDivider;
    FLStaticTextView actionText;
    FLImageView authorAvatar;
    FLLabelTextView badgeLabel;
    FLImageView commentAvatar;
    RelativeLayout footerContainer;
    View footerDivider;
    RelativeLayout headerContainer;
    FLImageView reflipAvatar;
    FLStaticTextView reflipsText;
    FLStaticTextView reasonText;
    FLStaticTextView subtitleText;
    FLStaticTextView likesText;
    LinearLayout socialButtons;
    FLStaticTextView titleText;
    View topSpacer;
    View bottomSpacer;
    View leftSpacer;
    View rightSpacer;
    View divider;

    SocialCardHolder() {
    }
}
