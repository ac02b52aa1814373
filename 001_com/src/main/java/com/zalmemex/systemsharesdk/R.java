package com.zalmemex.systemsharesdk;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int zl_system_share_file_paths = 2132017165;

        private xml() {
        }
    }
}
