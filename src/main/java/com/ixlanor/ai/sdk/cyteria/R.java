package com.ixlanor.ai.sdk.cyteria;

public final class R {
    private R() {}

    public static final class array {
        public static int supported_serial_numbers = 2130903041;

        private array() {}
    }

    public static final class color {
        public static int colorAccent = 2131099720;
        public static int colorPrimary = 2131099721;
        public static int colorPrimaryDark = 2131099722;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131820605;

        private string() {}
    }

    public static final class xml {
        public static int device_filter = 2132017153;
        public static int no_flash_devices = 2132017156;
        public static int supported_device_filter = 2132017162;

        private xml() {}
    }
}
