package mmr.mmq.com.build;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f08003b;
        public static final int rc_init_failed = 0x7f08001c;
        public static final int rc_location_sharing_ended = 0x7f08001d;
        public static final int rc_media_message_default_save_path = 0x7f08011c;
        public static final int rc_notification_new_msg = 0x7f08001e;
        public static final int rc_notification_new_plural_msg = 0x7f08001f;
        public static final int rc_notification_ticker_text = 0x7f080020;
        public static final int rc_quit_custom_service = 0x7f080021;
    }

    public static final class integer {
        public static final int rc_audio_encoding_bit_rate = 0x7f0c0009;
        public static final int rc_image_quality = 0x7f0c000a;
        public static final int rc_image_size = 0x7f0c000b;
    }

    public static final class bool {
        public static final int rc_extension_history = 0x7f090008;
        public static final int rc_typing_status = 0x7f090009;
    }
}
