/*
 * Removes every section from the last index down and reports a change; cover stories stays,
 * because removeSectionInternal refuses to remove it.
 */
package flipboard.service;

final class RemoveAllSectionsChange implements UserStateChange {
    final User user;

    RemoveAllSectionsChange(User user) {
        this.user = user;
    }

    @Override
    public final boolean apply() {
        int i = user.sections.size();
        while (--i >= 0) {
            user.removeSection(user.sections.get(i));
        }
        return true;
    }
}
