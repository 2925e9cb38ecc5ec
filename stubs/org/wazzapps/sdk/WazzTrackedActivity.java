// Stand-in for the Wazz SDK's tracked-activity interface: an activity names itself.
package org.wazzapps.sdk;

public interface WazzTrackedActivity {
    String getActivityName();
}
