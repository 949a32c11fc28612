/*
 * Creates EventBuilders that carry the trimmed account uuid as "pd_uid" when the SDK is ready and
 * the uuid is non-empty. The event and builder methods simply call create, and report also sends
 * the event at once.
 */
package com.meta.android.mpg.mix.tracking;

import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.common.util.StringUtils;

public class Events {
    public static EventBuilder create(String eventName) {
        EventBuilder builder = EventBuilder.create(eventName);

        // Events created before the SDK is ready get no uid, only what the caller adds.
        if (SdkLocator.get().isReady()) {
            String uuid = StringUtils.trim(AccountManager.getInstance().getUuid());
            if (!StringUtils.isEmpty(uuid)) {
                builder.put("pd_uid", uuid);
            }
        }
        return builder;
    }

    public static EventBuilder event(String eventName) {
        return create(eventName);
    }

    public static EventBuilder builder(String eventName) {
        return create(eventName);
    }

    public static void report(String eventName) {
        create(eventName).send();
    }

}
