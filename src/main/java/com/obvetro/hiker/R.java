package com.obvetro.hiker;

public final class R {
    public static final class array {
        public static final int unit_options=0x7f060000;
        public static final int unit_values=0x7f060001;
        public static final int gps_interval_options=0x7f060002;
        public static final int gps_interval_values=0x7f060003;
        public static final int log_interval_options=0x7f060004;
        public static final int log_interval_values=0x7f060005;
        public static final int dest_radius_options=0x7f060006;
        public static final int dest_radius_values=0x7f060007;
        public static final int position_name_auto_complete=0x7f060008;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int sats_accuracy=0x7f070000;
        public static final int comp_bearing=0x7f070001;
        public static final int comp_bearingTo=0x7f070002;
        public static final int sats_with_ephemeris=0x7f070003;
        public static final int sats_no_ephemeris=0x7f070004;
        public static final int sats_not_in_fix=0x7f070005;
        public static final int case_paint=0x7f070006;
        public static final int card_paint=0x7f070007;
        public static final int numb_paint=0x7f070008;
        public static final int mark_paint=0x7f070009;
        public static final int labl_paint=0x7f07000a;
        public static final int data_paint=0x7f07000b;
        public static final int sats_paint=0x7f07000c;
        public static final int grid_paint=0x7f07000d;
        public static final int scat_paint=0x7f07000e;
        public static final int curv_paint=0x7f07000f;
        public static final int maps_text_back=0x7f070010;
        public static final int maps_text_fore=0x7f070011;
        public static final int maps_track_line=0x7f070012;
        public static final int tabtext=0x7f070013;
    }
    
    public static final class string {
        public static final int app_name_hiker=0x7f080000;
        public static final int act_name_compass=0x7f080001;
        public static final int act_name_satellites=0x7f080002;
        public static final int act_name_map=0x7f080003;
        public static final int act_name_logging=0x7f080004;
        public static final int act_name_settings=0x7f080005;
        public static final int act_name_calibration=0x7f080006;
        public static final int act_name_destinations=0x7f080007;
        public static final int act_name_save_position=0x7f080008;
        public static final int act_name_send_position=0x7f080009;
        public static final int act_name_edit_positions=0x7f08000a;
        public static final int act_name_edit_position=0x7f08000b;
        public static final int act_name_add_position=0x7f08000c;
        public static final int act_name_street_address=0x7f08000d;
        public static final int act_name_view_logs=0x7f08000e;
        public static final int act_name_view_log=0x7f08000f;
        public static final int svc_name_gps_logging=0x7f080010;
        public static final int tech_term_name=0x7f080011;
        public static final int tech_term_speed=0x7f080012;
        public static final int tech_term_bearing=0x7f080013;
        public static final int tech_term_destination=0x7f080014;
        public static final int tech_term_distance=0x7f080015;
        public static final int tech_term_climb=0x7f080016;
        public static final int tech_term_descent=0x7f080017;
        public static final int tech_term_to_next=0x7f080018;
        public static final int tech_term_position=0x7f080019;
        public static final int tech_term_latitude=0x7f08001a;
        public static final int tech_term_longitude=0x7f08001b;
        public static final int tech_term_altitude=0x7f08001c;
        public static final int tech_term_accuracy=0x7f08001d;
        public static final int hint_address_text=0x7f08001e;
        public static final int menu_map_view=0x7f08001f;
        public static final int menu_sat_view=0x7f080020;
        public static final int menu_delete_log=0x7f080021;
        public static final int send_position_with=0x7f080022;
        public static final int button_save=0x7f080023;
        public static final int button_ok=0x7f080024;
        public static final int button_cancel=0x7f080025;
        public static final int button_delete=0x7f080026;
        public static final int button_start=0x7f080027;
        public static final int button_stop=0x7f080028;
        public static final int button_new=0x7f080029;
        public static final int button_spin_me=0x7f08002a;
        public static final int button_instructions=0x7f08002b;
        public static final int button_done=0x7f08002c;
        public static final int button_go_to=0x7f08002d;
        public static final int button_find=0x7f08002e;
        public static final int units_degrees=0x7f08002f;
        public static final int units_feet=0x7f080030;
        public static final int units_yards=0x7f080031;
        public static final int units_miles=0x7f080032;
        public static final int units_mph=0x7f080033;
        public static final int units_meters=0x7f080034;
        public static final int units_km=0x7f080035;
        public static final int units_kph=0x7f080036;
        public static final int units_UNKNOWN=0x7f080037;
        public static final int pref_title_meters=0x7f080038;
        public static final int pref_sumry_meters=0x7f080039;
        public static final int pref_title_gps_freq=0x7f08003a;
        public static final int pref_sumry_gps_freq=0x7f08003b;
        public static final int pref_title_log_freq=0x7f08003c;
        public static final int pref_sumry_log_freq=0x7f08003d;
        public static final int pref_title_dest_rad=0x7f08003e;
        public static final int pref_sumry_dest_rad=0x7f08003f;
        public static final int pref_title_calibrate=0x7f080040;
        public static final int pref_sumry_calibrate=0x7f080041;
        public static final int pref_title_location=0x7f080042;
        public static final int pref_sumry_location=0x7f080043;
        public static final int pref_title_network=0x7f080044;
        public static final int pref_sumry_network=0x7f080045;
        public static final int alert_title_no_name=0x7f080046;
        public static final int alert_sumry_no_name=0x7f080047;
        public static final int alert_title_no_position=0x7f080048;
        public static final int alert_sumry_no_position=0x7f080049;
        public static final int alert_title_gps_not_on=0x7f08004a;
        public static final int alert_sumry_gps_not_on=0x7f08004b;
        public static final int alert_title_delete_log=0x7f08004c;
        public static final int alert_sumry_delete_log=0x7f08004d;
        public static final int alert_title_insuf_data=0x7f08004e;
        public static final int alert_sumry_insuf_data=0x7f08004f;
        public static final int alert_title_del_position=0x7f080050;
        public static final int alert_sumry_del_position=0x7f080051;
        public static final int alert_title_no_address=0x7f080052;
        public static final int alert_sumry_no_address=0x7f080053;
        public static final int alert_title_no_geo_loc=0x7f080054;
        public static final int alert_sumry_no_geo_loc=0x7f080055;
    }
    
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    	public static final int ic_menu_compass=0x7f020001;
    	public static final int ic_menu_compose=0x7f020002;
    	public static final int ic_menu_delete=0x7f020003;
    	public static final int ic_menu_edit=0x7f020004;
    	public static final int ic_menu_goto=0x7f020005;
    	public static final int ic_menu_mapmode=0x7f020006;
    	public static final int ic_menu_mylocation=0x7f020007;
    	public static final int ic_menu_myplaces=0x7f020008;
    	public static final int ic_menu_preferences=0x7f020009;
    	public static final int ic_menu_send=0x7f02000a;
    	public static final int ic_menu_view=0x7f02000b;
    	public static final int trackpoint=0x7f02000c;
    	public static final int waypoint=0x7f02000d;
    }
    public static final class id {
        public static final int start_button=0x7f090000;
        public static final int calibration=0x7f090001;
        public static final int stop_button=0x7f090002;
        public static final int instr_button=0x7f090003;
        public static final int done_button=0x7f090004;
        public static final int compass=0x7f090005;
        public static final int waypoint=0x7f090006;
        public static final int name_text=0x7f090007;
        public static final int latitude_text=0x7f090008;
        public static final int longitude_text=0x7f090009;
        public static final int altitude_text=0x7f09000a;
        public static final int accuracy_row=0x7f09000b;
        public static final int accuracy_text=0x7f09000c;
        public static final int ok_button=0x7f09000d;
        public static final int cancel_button=0x7f09000e;
        public static final int delete_button=0x7f09000f;
        public static final int address_text=0x7f090010;
        public static final int find_button=0x7f090011;
        public static final int save_button=0x7f090012;
        public static final int itemName=0x7f090013;
        public static final int log_text=0x7f090014;
        public static final int filename_text=0x7f090015;
        public static final int new_log_button=0x7f090016;
        public static final int map_view=0x7f090017;
        public static final int list=0x7f090018;
        public static final int satellites=0x7f090019;
        public static final int fixation=0x7f09001a;
    }
    
    public static final class layout {
        public static final int calibration=0x7f030000;
        public static final int compass=0x7f030001;
        public static final int editposition=0x7f030002;
        public static final int geocode=0x7f030003;
        public static final int listitem=0x7f030004;
        public static final int logging=0x7f030005;
        public static final int map=0x7f030006;
        public static final int plainlist=0x7f030007;
        public static final int satellites=0x7f030008;
        public static final int tabhost=0x7f030009;
    }
    
    public static final class raw {
        public static final int ak_peaks=0x7f050000;
        public static final int az_peaks=0x7f050001;
        public static final int ca_peaks=0x7f050002;
        public static final int co_peaks=0x7f050003;
        public static final int hi_peaks=0x7f050004;
        public static final int id_peaks=0x7f050005;
        public static final int mt_peaks=0x7f050006;
        public static final int nm_peaks=0x7f050007;
        public static final int nv_peaks=0x7f050008;
        public static final int or_peaks=0x7f050009;
        public static final int ut_peaks=0x7f05000a;
        public static final int wa_peaks=0x7f05000b;
        public static final int wy_peaks=0x7f05000c;
    }
    
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
