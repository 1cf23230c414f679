/*
 * Lets a view report its metering service name, its view usage type and the path by which it was
 * left.
 */
package flipboard.util;

public interface MeteringProvider {

    String getService();

    void setExitPath(MeteringHelper.ExitPath exitPath);

    MeteringHelper.MeteringViewUsageType getViewType();

}
