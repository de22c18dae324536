/*
 * Maps each layout name to a fixed int resource ID, which code passes to Android calls such as
 * LayoutInflater.inflate or Activity.setContentView to build a view tree from the matching layout.
 * The class holds only public static final int constants and no methods or state, so callers use
 * it as a read-only lookup by field name. Values rise in field order from 2130903040 to
 * 2130903267. The 221 fields spread over those 228 numbers, so seven numbers have no field. Each
 * value is a compile-time constant, so Java copies it into every class that reads it when that
 * class is compiled.
 */
package se.lanteno.dynapp;

/**
 * The class is final and holds only static constants, so it is read by field name and nothing here
 * creates or extends it.
 */
public final class R$layout {
    /**
     * This is the base value, 2130903040. Up to the first gap, a field's ID is this base plus its
     * position counted from zero; for example, abc_screen_simple is 21 places on, at 2130903061.
     */
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_list_item = 2130903048;
    public static final int abc_alert_dialog_button_bar_material = 2130903049;
    public static final int abc_alert_dialog_material = 2130903050;
    public static final int abc_alert_dialog_title_material = 2130903051;
    public static final int abc_dialog_title_material = 2130903052;
    public static final int abc_expanded_menu_layout = 2130903053;
    public static final int abc_list_menu_item_checkbox = 2130903054;
    public static final int abc_list_menu_item_icon = 2130903055;
    public static final int abc_list_menu_item_layout = 2130903056;
    public static final int abc_list_menu_item_radio = 2130903057;
    public static final int abc_popup_menu_header_item_layout = 2130903058;
    public static final int abc_popup_menu_item_layout = 2130903059;
    public static final int abc_screen_content_include = 2130903060;
    public static final int abc_screen_simple = 2130903061;
    public static final int abc_screen_simple_overlay_action_mode = 2130903062;
    public static final int abc_screen_toolbar = 2130903063;
    public static final int abc_search_dropdown_item_icons_2line = 2130903064;
    public static final int abc_search_view = 2130903065;
    public static final int abc_select_dialog_material = 2130903066;
    /**
     * The 27 abc_ fields above take 2130903040 through 2130903066, so audio, the first name
     * outside that prefix, lands on 2130903040 + 27 = 2130903067.
     */
    public static final int audio = 2130903067;
    /**
     * Readers get 2130903068 copied in when they are compiled. Renumbering this field without
     * rebuilding them leaves them inflating whatever layout then owns the old number.
     */
    public static final int backend_auth = 2130903068;
    public static final int backend_list = 2130903069;
    public static final int base = 2130903070;
    public static final int base_parallax = 2130903071;
    public static final int bindingcell = 2130903072;
    public static final int booking = 2130903073;
    public static final int boundarymarker = 2130903074;
    public static final int boundarymarkers = 2130903075;
    public static final int button_field = 2130903076;
    public static final int calendar_layout = 2130903077;
    public static final int calendar_view = 2130903078;
    /**
     * card_back and card_front are separate IDs one apart, 2130903079 and 2130903080, and back
     * comes first only because fields are ordered by name.
     */
    public static final int card_back = 2130903079;
    public static final int card_front = 2130903080;
    public static final int cell_image = 2130903081;
    public static final int cell_touch_image = 2130903082;
    /**
     * A base name and its _layout twin get consecutive IDs, here 2130903083 and 2130903084. They
     * name distinct resources, so swapping them inflates a different tree rather than failing.
     */
    public static final int cell_two_column = 2130903083;
    public static final int cell_two_column_layout = 2130903084;
    /**
     * The cellbooking names take seven consecutive IDs, 2130903085 to 2130903091, in name order;
     * the bare name sorts first because a prefix precedes its own extensions.
     */
    public static final int cellbooking = 2130903085;
    public static final int cellbooking_bottom = 2130903086;
    public static final int cellbooking_divider = 2130903087;
    public static final int cellbooking_empty = 2130903088;
    public static final int cellbooking_middle = 2130903089;
    public static final int cellbooking_time = 2130903090;
    public static final int cellbooking_top = 2130903091;
    /**
     * cellcenter_invers and cellcenter_invers_layout, at 2130903093 and 2130903094, fall between
     * cellcenter and cellcenter_layout because "_i" sorts before "_l".
     */
    public static final int cellcenter = 2130903092;
    public static final int cellcenter_invers = 2130903093;
    public static final int cellcenter_invers_layout = 2130903094;
    public static final int cellcenter_layout = 2130903095;
    public static final int celldefault = 2130903096;
    public static final int celldefault_layout = 2130903097;
    public static final int celldefaultwithouticon = 2130903098;
    public static final int celldefaultwithouticon_layout = 2130903099;
    public static final int celldetailweatherforecast = 2130903100;
    public static final int celldetailweatherforecast_layout = 2130903101;
    public static final int cellindeximagetitlesubtitle = 2130903102;
    public static final int cellindeximagetitlesubtitle_layout = 2130903103;
    public static final int cellsingle_line = 2130903104;
    public static final int cellsingle_line_layout = 2130903105;
    public static final int cellthree_rows_with_image = 2130903106;
    public static final int cellthree_rows_with_image_layout = 2130903107;
    public static final int cellweather_wind = 2130903108;
    public static final int cellweather_wind_layout = 2130903109;
    public static final int cellweatherforecast = 2130903110;
    public static final int cellweatherforecast_layout = 2130903111;
    public static final int checkbox_layout = 2130903112;
    public static final int checkbox_text = 2130903113;
    public static final int count = 2130903114;
    public static final int currentconditions = 2130903115;
    /**
     * The 14 design_ fields form one unbroken run, 2130903116 to 2130903129.
     */
    public static final int design_bottom_navigation_item = 2130903116;
    public static final int design_bottom_sheet_dialog = 2130903117;
    public static final int design_layout_snackbar = 2130903118;
    public static final int design_layout_snackbar_include = 2130903119;
    public static final int design_layout_tab_icon = 2130903120;
    public static final int design_layout_tab_text = 2130903121;
    public static final int design_menu_item_action_area = 2130903122;
    public static final int design_navigation_item = 2130903123;
    public static final int design_navigation_item_header = 2130903124;
    public static final int design_navigation_item_separator = 2130903125;
    public static final int design_navigation_item_subheader = 2130903126;
    public static final int design_navigation_menu = 2130903127;
    public static final int design_navigation_menu_item = 2130903128;
    public static final int design_text_input_password_icon = 2130903129;
    public static final int dialog_input_barcode = 2130903130;
    public static final int drawer = 2130903131;
    public static final int drawer_master_detail_layout = 2130903132;
    public static final int dropdown_arrow_wrapper = 2130903133;
    public static final int empty_card = 2130903134;
    public static final int empty_card_back = 2130903135;
    public static final int empty_card_front = 2130903136;
    /**
     * Like every field here, 2130903137 is resolved against the packaged resources when passed to
     * setContentView or an inflate call, and an ID with no matching entry there throws
     * Resources.NotFoundException.
     */
    public static final int force_upgrade_activity = 2130903137;
    public static final int grid = 2130903138;
    public static final int grid_badge_wrapper = 2130903139;
    public static final int grid_page = 2130903140;
    public static final int gridcell_center = 2130903141;
    public static final int gridcellcard = 2130903142;
    public static final int gridcellcard_layout = 2130903143;
    public static final int gridcellimagetitle = 2130903144;
    public static final int gridcellimagetitle_layout = 2130903145;
    public static final int gridcelllondon = 2130903146;
    public static final int gridcelllondon_layout = 2130903147;
    public static final int gridmenu = 2130903148;
    /**
     * The five names starting with image occupy 2130903149 to 2130903153, with image_field and
     * image_field_layout again a consecutive pair.
     */
    public static final int image = 2130903149;
    public static final int image_button_field = 2130903150;
    public static final int image_field = 2130903151;
    public static final int image_field_layout = 2130903152;
    public static final int image_viewcell_layout = 2130903153;
    public static final int info = 2130903154;
    public static final int infodialog = 2130903155;
    /**
     * The 17 input_ names span 2130903156 to 2130903172 with no gap, each base name followed
     * directly by its _layout twin where one exists.
     */
    public static final int input_barcode = 2130903156;
    public static final int input_barcode_layout = 2130903157;
    public static final int input_checkbox = 2130903158;
    public static final int input_dialog = 2130903159;
    public static final int input_drop_down = 2130903160;
    public static final int input_form = 2130903161;
    public static final int input_image = 2130903162;
    public static final int input_image_layout = 2130903163;
    public static final int input_radio_button = 2130903164;
    public static final int input_slider = 2130903165;
    public static final int input_slider_layout = 2130903166;
    public static final int input_text_area = 2130903167;
    public static final int input_text_area_layout = 2130903168;
    public static final int input_text_field = 2130903169;
    public static final int input_text_layout = 2130903170;
    public static final int input_time = 2130903171;
    public static final int input_time_layout = 2130903172;
    public static final int item_field = 2130903173;
    public static final int item_layout = 2130903174;
    public static final int list = 2130903175;
    public static final int list_badge_wrapper = 2130903176;
    public static final int listmenu = 2130903177;
    /**
     * listmenu ends at 2130903177 and this field starts at 2130903179, so 2130903178 has no field
     * in this class and code cannot name it through here.
     */
    public static final int master_detail_layout = 2130903179;
    public static final int menucell = 2130903180;
    public static final int menurow = 2130903181;
    public static final int merge_camera_preview_view_finder = 2130903182;
    /**
     * The 15 notification_ fields run from 2130903183 to 2130903197 without a gap.
     */
    public static final int notification_action = 2130903183;
    public static final int notification_action_tombstone = 2130903184;
    public static final int notification_media_action = 2130903185;
    public static final int notification_media_cancel_action = 2130903186;
    public static final int notification_template_big_media = 2130903187;
    public static final int notification_template_big_media_custom = 2130903188;
    public static final int notification_template_big_media_narrow = 2130903189;
    public static final int notification_template_big_media_narrow_custom = 2130903190;
    public static final int notification_template_custom_big = 2130903191;
    public static final int notification_template_icon_group = 2130903192;
    public static final int notification_template_lines_media = 2130903193;
    public static final int notification_template_media = 2130903194;
    public static final int notification_template_media_custom = 2130903195;
    public static final int notification_template_part_chronometer = 2130903196;
    public static final int notification_template_part_time = 2130903197;
    /**
     * The 13 page names cover 2130903198 to 2130903210 in name order, so
     * page_business_card_one_col_layout sorts before page_business_card_one_column.
     */
    public static final int page = 2130903198;
    public static final int page_business_card = 2130903199;
    public static final int page_business_card_layout = 2130903200;
    public static final int page_business_card_one_col_layout = 2130903201;
    public static final int page_business_card_one_col_text = 2130903202;
    public static final int page_business_card_one_column = 2130903203;
    public static final int page_card = 2130903204;
    public static final int page_card_layout = 2130903205;
    public static final int page_card_text = 2130903206;
    public static final int page_card_text_layout = 2130903207;
    public static final int page_image = 2130903208;
    public static final int page_image_layout = 2130903209;
    public static final int page_ticker_image = 2130903210;
    public static final int picker_cell = 2130903211;
    public static final int picker_cell_dropdown = 2130903212;
    public static final int picker_cell_layout = 2130903213;
    /**
     * Six numbers, 2130903214 through 2130903219, lie between picker_cell_layout and popup with no
     * field. Together with the gap before master_detail_layout, they make up the seven unused
     * numbers in the 228-number span.
     */
    public static final int popup = 2130903220;
    public static final int popup_cell = 2130903221;
    public static final int popup_cell_image = 2130903222;
    public static final int popup_cell_image_title = 2130903223;
    public static final int popupdefault = 2130903224;
    public static final int popupimage = 2130903225;
    public static final int popupimagetitle = 2130903226;
    public static final int pushtotalk_layout = 2130903227;
    public static final int radio_button_layout = 2130903228;
    public static final int sectionheader = 2130903229;
    public static final int segments = 2130903230;
    /**
     * The three select_dialog_ names take 2130903231 to 2130903233 in name order: item,
     * multichoice, singlechoice.
     */
    public static final int select_dialog_item_material = 2130903231;
    public static final int select_dialog_multichoice_material = 2130903232;
    public static final int select_dialog_singlechoice_material = 2130903233;
    public static final int simple_progress_dialog = 2130903234;
    public static final int single_pane_layout = 2130903235;
    public static final int slideshow = 2130903236;
    public static final int space_field = 2130903237;
    public static final int spinner = 2130903238;
    public static final int splash = 2130903239;
    public static final int split = 2130903240;
    public static final int stack = 2130903241;
    /**
     * This name sorts after stack and before sync_configuration by plain character order, so its
     * ID 2130903242 sits between theirs.
     */
    public static final int support_simple_spinner_dropdown_item = 2130903242;
    public static final int sync_configuration = 2130903243;
    public static final int table = 2130903244;
    public static final int tabs = 2130903245;
    public static final int text = 2130903246;
    public static final int text_field = 2130903247;
    public static final int text_field_layout = 2130903248;
    public static final int ticker = 2130903249;
    public static final int toolbar = 2130903250;
    public static final int toolbar_image_item = 2130903251;
    public static final int toolbar_text_item = 2130903252;
    public static final int tooltip = 2130903253;
    public static final int tooltip_layout = 2130903254;
    /**
     * No field named video exists here, so unlike the cell and input names this _layout ID,
     * 2130903255, has no consecutive base twin.
     */
    public static final int video_layout = 2130903255;
    public static final int viewcellbutton = 2130903256;
    public static final int viewcelldummy = 2130903257;
    public static final int viewcellimage = 2130903258;
    public static final int viewcellstub = 2130903259;
    /**
     * The weather names sit in name order from 2130903260 to 2130903264, with weatherpage and
     * weatherpage_layout again a consecutive pair.
     */
    public static final int weatherforcast = 2130903260;
    public static final int weatherpage = 2130903261;
    public static final int weatherpage_layout = 2130903262;
    public static final int weathersourcefooter = 2130903263;
    public static final int weathersummary = 2130903264;
    public static final int web = 2130903265;
    public static final int web_navigation_layout = 2130903266;
    /**
     * This is the highest value, 2130903267. It is still 16580380 below Integer.MAX_VALUE, so
     * every layout ID here is a positive int with no overflow.
     */
    public static final int wrapper_dialog_fragment = 2130903267;
}
