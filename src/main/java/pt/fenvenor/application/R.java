package pt.fenvenor.application;

public final class R
{
    public static final class string
    {
        public static final int app_name = 2131231161;
		public static final int configuration_file_needed =2131231171;
		public static final int fonts_declaration_error =2131231190;
		public static final int fonts_index_out_of_bounds =2131231191;
	}

    public static final class drawable
    {
        public static final int ic_launcher = 2130837713;
    }
	public static final class array {
		public static final int fonts = 2131296258;
	}
}
