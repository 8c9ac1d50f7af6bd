/*
 * Exposes an Android drawable resource id through a static field.
 */
package com.newland.mtypex;

import com.newland.middleware.R;

/**
 * 资源引用
 *
 */
public final class ResourceIds {
    public static final class Placeholder {
    }

    public static final class Ids {
        /**
         * Not final, so it can be reassigned at runtime.
         */
        public static int iconResId = R.drawable.ic_launcher;
    }

}
