package com.ixbera.foobar2000;

/** Application resource ID's. */
public final class R {

    public static final class attr {

        public static final int font = 0x7F010000;
        public static final int fontProviderAuthority = 0x7F010001;
        public static final int fontProviderCerts = 0x7F010002;
        public static final int fontProviderFetchStrategy = 0x7F010003;
        public static final int fontProviderFetchTimeout = 0x7F010004;
        public static final int fontProviderPackage = 0x7F010005;
        public static final int fontProviderQuery = 0x7F010006;
        public static final int fontStyle = 0x7F010007;
        public static final int fontWeight = 0x7F010008;
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 0x7F020000;
    }

    public static final class color {

        public static final int ic_launcher_background = 0x7F030000;
        public static final int notification_action_color_filter = 0x7F030001;
        public static final int notification_icon_bg_color = 0x7F030002;
        public static final int notification_material_background_media_default_color = 0x7F030003;
        public static final int primary_text_default_material_dark = 0x7F030004;
        public static final int ripple_material_light = 0x7F030005;
        public static final int secondary_text_default_material_dark = 0x7F030006;
        public static final int secondary_text_default_material_light = 0x7F030007;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7F040000;
        public static final int activity_vertical_margin = 0x7F040001;
        public static final int compat_button_inset_horizontal_material = 0x7F040002;
        public static final int compat_button_inset_vertical_material = 0x7F040003;
        public static final int compat_button_padding_horizontal_material = 0x7F040004;
        public static final int compat_button_padding_vertical_material = 0x7F040005;
        public static final int compat_control_corner_material = 0x7F040006;
        public static final int notification_action_icon_size = 0x7F040007;
        public static final int notification_action_text_size = 0x7F040008;
        public static final int notification_big_circle_margin = 0x7F040009;
        public static final int notification_content_margin_start = 0x7F04000A;
        public static final int notification_large_icon_height = 0x7F04000B;
        public static final int notification_large_icon_width = 0x7F04000C;
        public static final int notification_main_column_padding_top = 0x7F04000D;
        public static final int notification_media_narrow_margin = 0x7F04000E;
        public static final int notification_right_icon_size = 0x7F04000F;
        public static final int notification_right_side_padding_top = 0x7F040010;
        public static final int notification_small_icon_background_padding = 0x7F040011;
        public static final int notification_small_icon_size_as_large = 0x7F040012;
        public static final int notification_subtext_size = 0x7F040013;
        public static final int notification_top_pad = 0x7F040014;
        public static final int notification_top_pad_large_text = 0x7F040015;
    }

    public static final class drawable {

        public static final int album_art_stub = 0x7F050000;
        public static final int aliencat_512 = 0x7F050001;
        public static final int banner = 0x7F050002;
        public static final int gridstub = 0x7F050003;
        public static final int notification_action_background = 0x7F050004;
        public static final int notification_bg = 0x7F050005;
        public static final int notification_bg_low = 0x7F050006;
        public static final int notification_bg_low_normal = 0x7F050007;
        public static final int notification_bg_low_pressed = 0x7F050008;
        public static final int notification_bg_normal = 0x7F050009;
        public static final int notification_bg_normal_pressed = 0x7F05000A;
        public static final int notification_icon_background = 0x7F05000B;
        public static final int notification_template_icon_bg = 0x7F05000C;
        public static final int notification_template_icon_low_bg = 0x7F05000D;
        public static final int notification_tile_bg = 0x7F05000E;
        public static final int notify_panel_notification_icon_bg = 0x7F05000F;
        public static final int smallicon = 0x7F050010;
        public static final int tunefusion = 0x7F050011;
        public static final int widget_aa_buttons = 0x7F050012;
        public static final int widget_aa_buttons_slim = 0x7F050013;
        public static final int widget_buttons = 0x7F050014;
        public static final int widget_miniplayer = 0x7F050015;
        public static final int widget_miniplayer_slim = 0x7F050016;
        public static final int widget_npinfo = 0x7F050017;
        public static final int widget_npinfo_slim = 0x7F050018;
        public static final int widget_npinfo_text = 0x7F050019;
        public static final int widget_npinfo_text_slim = 0x7F05001A;
    }

    public static final class id {

        public static final int Cancel = 0x7F060000;
        public static final int ETA = 0x7F060001;
        public static final int OK = 0x7F060002;
        public static final int action0 = 0x7F060003;
        public static final int action_container = 0x7F060004;
        public static final int action_divider = 0x7F060005;
        public static final int action_image = 0x7F060006;
        public static final int action_text = 0x7F060007;
        public static final int actions = 0x7F060008;
        public static final int add = 0x7F060009;
        public static final int addfolder = 0x7F06000A;
        public static final int addplaylistfolder = 0x7F06000B;
        public static final int addurl = 0x7F06000C;
        public static final int albumArt = 0x7F06000D;
        public static final int albumDuration = 0x7F06000E;
        public static final int albumHeader = 0x7F06000F;
        public static final int albumLine1 = 0x7F060010;
        public static final int albumLine2 = 0x7F060011;
        public static final int albumLine3 = 0x7F060012;
        public static final int async = 0x7F060013;
        public static final int beginReorder = 0x7F060014;
        public static final int benchmark_line_checkbox = 0x7F060015;
        public static final int benchmark_line_footer = 0x7F060016;
        public static final int benchmark_line_header = 0x7F060017;
        public static final int benchmark_line_plusminus = 0x7F060018;
        public static final int benchmark_line_popup = 0x7F060019;
        public static final int blocking = 0x7F06001A;
        public static final int btnDelete = 0x7F06001B;
        public static final int btnDown = 0x7F06001C;
        public static final int btnUp = 0x7F06001D;
        public static final int buildInfo = 0x7F06001E;
        public static final int button = 0x7F06001F;
        public static final int buttonGo = 0x7F060020;
        public static final int buttonNo = 0x7F060021;
        public static final int buttonOK = 0x7F060022;
        public static final int buttonRemovePairing = 0x7F060023;
        public static final int buttonReset = 0x7F060024;
        public static final int buttonYes = 0x7F060025;
        public static final int button_close = 0x7F060026;
        public static final int button_next = 0x7F060027;
        public static final int button_playpause = 0x7F060028;
        public static final int button_previous = 0x7F060029;
        public static final int cancel = 0x7F06002A;
        public static final int cancel_action = 0x7F06002B;
        public static final int checkBox = 0x7F06002C;
        public static final int checkBoxClearFolder = 0x7F06002D;
        public static final int checkMarkImage = 0x7F06002E;
        public static final int checkmark = 0x7F06002F;
        public static final int chronometer = 0x7F060030;
        public static final int clear = 0x7F060031;
        public static final int configure = 0x7F060032;
        public static final int copyright = 0x7F060033;
        public static final int create = 0x7F060034;
        public static final int currentFolder = 0x7F060035;
        public static final int description = 0x7F060036;
        public static final int detail = 0x7F060037;
        public static final int disclosureImage = 0x7F060038;
        public static final int downloadDestination = 0x7F060039;
        public static final int downloadDestinationPick = 0x7F06003A;
        public static final int editPath = 0x7F06003B;
        public static final int editText = 0x7F06003C;
        public static final int endReorder = 0x7F06003D;
        public static final int end_padder = 0x7F06003E;
        public static final int ffmpegversion = 0x7F06003F;
        public static final int firstRunNav = 0x7F060040;
        public static final int firstRunOptions = 0x7F060041;
        public static final int folderInfo = 0x7F060042;
        public static final int folder_other = 0x7F060043;
        public static final int folder_private = 0x7F060044;
        public static final int forever = 0x7F060045;
        public static final int header = 0x7F060046;
        public static final int help = 0x7F060047;
        public static final int icon = 0x7F060048;
        public static final int icon_group = 0x7F060049;
        public static final int imageView = 0x7F06004A;
        public static final int imageView2 = 0x7F06004B;
        public static final int image_album_art = 0x7F06004C;
        public static final int indentation = 0x7F06004D;
        public static final int info = 0x7F06004E;
        public static final int italic = 0x7F06004F;
        public static final int item = 0x7F060050;
        public static final int itemBrowse = 0x7F060051;
        public static final int itemBrowseGrid = 0x7F060052;
        public static final int itemBrowseGridFallback = 0x7F060053;
        public static final int itemBrowseGridFallbackSubtitle = 0x7F060054;
        public static final int itemBrowseWithSub = 0x7F060055;
        public static final int itemSectionHeader = 0x7F060056;
        public static final int item_dsp = 0x7F060057;
        public static final int item_pickfolder_root = 0x7F060058;
        public static final int item_reorder = 0x7F060059;
        public static final int label = 0x7F06005A;
        public static final int labelClearFolder = 0x7F06005B;
        public static final int labelDuration = 0x7F06005C;
        public static final int labelETA = 0x7F06005D;
        public static final int labelEditing = 0x7F06005E;
        public static final int labelItem = 0x7F06005F;
        public static final int labelSpeed = 0x7F060060;
        public static final int labelThreshold = 0x7F060061;
        public static final int labelTop = 0x7F060062;
        public static final int label_share = 0x7F060063;
        public static final int line1 = 0x7F060064;
        public static final int line3 = 0x7F060065;
        public static final int link = 0x7F060066;
        public static final int links = 0x7F060067;
        public static final int list = 0x7F060068;
        public static final int listDSP = 0x7F060069;
        public static final int listFolders = 0x7F06006A;
        public static final int listFoldersPlaylists = 0x7F06006B;
        public static final int listView = 0x7F06006C;
        public static final int listViewConsole = 0x7F06006D;
        public static final int logo = 0x7F06006E;
        public static final int media_actions = 0x7F06006F;
        public static final int message = 0x7F060070;
        public static final int minus = 0x7F060071;
        public static final int navhost = 0x7F060072;
        public static final int new_folder = 0x7F060073;
        public static final int new_folder_create = 0x7F060074;
        public static final int new_folder_name = 0x7F060075;
        public static final int next = 0x7F060076;
        public static final int normal = 0x7F060077;
        public static final int notification_background = 0x7F060078;
        public static final int notification_main_column = 0x7F060079;
        public static final int notification_main_column_container = 0x7F06007A;
        public static final int oldName = 0x7F06007B;
        public static final int optionFTP = 0x7F06007C;
        public static final int optionFTPHelp = 0x7F06007D;
        public static final int optionMusicOnDevice = 0x7F06007E;
        public static final int optionSkip = 0x7F06007F;
        public static final int optionTransferMusic = 0x7F060080;
        public static final int optionTuneFusion = 0x7F060081;
        public static final int optionTuneFusionHelp = 0x7F060082;
        public static final int pager = 0x7F060083;
        public static final int pairingStatus = 0x7F060084;
        public static final int password = 0x7F060085;
        public static final int passwordLabel = 0x7F060086;
        public static final int pauser = 0x7F060087;
        public static final int play = 0x7F060088;
        public static final int plus = 0x7F060089;
        public static final int port = 0x7F06008A;
        public static final int portLabel = 0x7F06008B;
        public static final int preamp1 = 0x7F06008C;
        public static final int preamp2 = 0x7F06008D;
        public static final int preampLabel1 = 0x7F06008E;
        public static final int preampLabel2 = 0x7F06008F;
        public static final int prev = 0x7F060090;
        public static final int proceed = 0x7F060091;
        public static final int processingMode = 0x7F060092;
        public static final int progress = 0x7F060093;
        public static final int progress1 = 0x7F060094;
        public static final int progress2 = 0x7F060095;
        public static final int progressBar = 0x7F060096;
        public static final int progressBar2 = 0x7F060097;
        public static final int progressBar3 = 0x7F060098;
        public static final int progressBar4 = 0x7F060099;
        public static final int progressText = 0x7F06009A;
        public static final int radioBlack = 0x7F06009B;
        public static final int radioChooseFolder = 0x7F06009C;
        public static final int radioDefaultFolder = 0x7F06009D;
        public static final int radioWhite = 0x7F06009E;
        public static final int radio_share_folder = 0x7F06009F;
        public static final int radio_share_group = 0x7F0600A0;
        public static final int radio_share_library = 0x7F0600A1;
        public static final int remove = 0x7F0600A2;
        public static final int rescan = 0x7F0600A3;
        public static final int rescanAll = 0x7F0600A4;
        public static final int reset = 0x7F0600A5;
        public static final int right_icon = 0x7F0600A6;
        public static final int right_side = 0x7F0600A7;
        public static final int save = 0x7F0600A8;
        public static final int search = 0x7F0600A9;
        public static final int searchBox = 0x7F0600AA;
        public static final int selAll = 0x7F0600AB;
        public static final int selNone = 0x7F0600AC;
        public static final int select = 0x7F0600AD;
        public static final int show_errors = 0x7F0600AE;
        public static final int slider = 0x7F0600AF;
        public static final int sliderDuration = 0x7F0600B0;
        public static final int sliderThreshold = 0x7F0600B1;
        public static final int smallText = 0x7F0600B2;
        public static final int sourceMode = 0x7F0600B3;
        public static final int spinner = 0x7F0600B4;
        public static final int status = 0x7F0600B5;
        public static final int status1 = 0x7F0600B6;
        public static final int status2 = 0x7F0600B7;
        public static final int status3 = 0x7F0600B8;
        public static final int statusMessage = 0x7F0600B9;
        public static final int status_bar_latest_event_content = 0x7F0600BA;
        public static final int subTitle = 0x7F0600BB;
        public static final int subtitle = 0x7F0600BC;
        public static final int switchClearFolder = 0x7F0600BD;
        public static final int switchLeaveInitial = 0x7F0600BE;
        public static final int switch_canWrite = 0x7F0600BF;
        public static final int switch_running = 0x7F0600C0;
        public static final int switcher = 0x7F0600C1;
        public static final int testurl = 0x7F0600C2;
        public static final int text = 0x7F0600C3;
        public static final int text2 = 0x7F0600C4;
        public static final int textPairingWith = 0x7F0600C5;
        public static final int textView = 0x7F0600C6;
        public static final int textView10 = 0x7F0600C7;
        public static final int textView11 = 0x7F0600C8;
        public static final int textView12 = 0x7F0600C9;
        public static final int textView13 = 0x7F0600CA;
        public static final int textView15 = 0x7F0600CB;
        public static final int textView16 = 0x7F0600CC;
        public static final int textView17 = 0x7F0600CD;
        public static final int textView2 = 0x7F0600CE;
        public static final int textView21 = 0x7F0600CF;
        public static final int textView22 = 0x7F0600D0;
        public static final int textView23 = 0x7F0600D1;
        public static final int textView24 = 0x7F0600D2;
        public static final int textView25 = 0x7F0600D3;
        public static final int textView26 = 0x7F0600D4;
        public static final int textView27 = 0x7F0600D5;
        public static final int textView28 = 0x7F0600D6;
        public static final int textView3 = 0x7F0600D7;
        public static final int textView31 = 0x7F0600D8;
        public static final int textView32 = 0x7F0600D9;
        public static final int textView4 = 0x7F0600DA;
        public static final int textView5 = 0x7F0600DB;
        public static final int textView6 = 0x7F0600DC;
        public static final int textView7 = 0x7F0600DD;
        public static final int textView8 = 0x7F0600DE;
        public static final int textView9 = 0x7F0600DF;
        public static final int textViewPairedWith = 0x7F0600E0;
        public static final int textViewPrompt = 0x7F0600E1;
        public static final int textViewStatus = 0x7F0600E2;
        public static final int text_album = 0x7F0600E3;
        public static final int text_artist = 0x7F0600E4;
        public static final int text_index = 0x7F0600E5;
        public static final int text_status = 0x7F0600E6;
        public static final int text_title = 0x7F0600E7;
        public static final int themeDark = 0x7F0600E8;
        public static final int themeLight = 0x7F0600E9;
        public static final int time = 0x7F0600EA;
        public static final int title = 0x7F0600EB;
        public static final int titleAndSubTitle = 0x7F0600EC;
        public static final int titlePrefix = 0x7F0600ED;
        public static final int toggle = 0x7F0600EE;
        public static final int tools = 0x7F0600EF;
        public static final int transferOptions = 0x7F0600F0;
        public static final int upOneLevel = 0x7F0600F1;
        public static final int userName = 0x7F0600F2;
        public static final int userNameLabel = 0x7F0600F3;
        public static final int version = 0x7F0600F4;
        public static final int widget_aa_buttons = 0x7F0600F5;
        public static final int widget_aa_buttons_slim = 0x7F0600F6;
        public static final int widget_buttons = 0x7F0600F7;
        public static final int widget_fastforward = 0x7F0600F8;
        public static final int widget_miniplayer = 0x7F0600F9;
        public static final int widget_miniplayer_slim = 0x7F0600FA;
        public static final int widget_next = 0x7F0600FB;
        public static final int widget_npinfo = 0x7F0600FC;
        public static final int widget_npinfo_slim = 0x7F0600FD;
        public static final int widget_npinfo_text = 0x7F0600FE;
        public static final int widget_npinfo_text_slim = 0x7F0600FF;
        public static final int widget_pause = 0x7F060100;
        public static final int widget_play = 0x7F060101;
        public static final int widget_previous = 0x7F060102;
        public static final int widget_rewind = 0x7F060103;
    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 0x7F070000;
        public static final int status_bar_notification_info_maxnum = 0x7F070001;
    }

    public static final class layout {

        public static final int about = 0x7F080000;
        public static final int activity_main = 0x7F080001;
        public static final int activity_widget_button_configure = 0x7F080002;
        public static final int activity_widget_configure = 0x7F080003;
        public static final int add_url_dialog = 0x7F080004;
        public static final int album_header = 0x7F080005;
        public static final int benchmark_line_checkbox = 0x7F080006;
        public static final int benchmark_line_footer = 0x7F080007;
        public static final int benchmark_line_header = 0x7F080008;
        public static final int benchmark_line_plusminus = 0x7F080009;
        public static final int benchmark_line_popup = 0x7F08000A;
        public static final int console_list_item = 0x7F08000B;
        public static final int downloader = 0x7F08000C;
        public static final int dsp_crossfader = 0x7F08000D;
        public static final int dsp_crossfeed = 0x7F08000E;
        public static final int dsp_resampler = 0x7F08000F;
        public static final int dsp_resampler_pickeritem = 0x7F080010;
        public static final int dsp_skipsilence = 0x7F080011;
        public static final int equalizer = 0x7F080012;
        public static final int equalizer_line = 0x7F080013;
        public static final int first_run_done = 0x7F080014;
        public static final int first_run_folders = 0x7F080015;
        public static final int first_run_main = 0x7F080016;
        public static final int first_run_music = 0x7F080017;
        public static final int first_run_transfer = 0x7F080018;
        public static final int fragment_benchmark_v2 = 0x7F080019;
        public static final int fragment_browse = 0x7F08001A;
        public static final int fragment_browse_grid = 0x7F08001B;
        public static final int fragment_console = 0x7F08001C;
        public static final int fragment_navhost = 0x7F08001D;
        public static final int fragment_picktracks = 0x7F08001E;
        public static final int fragment_playback_skinned = 0x7F08001F;
        public static final int fragment_progress = 0x7F080020;
        public static final int fragment_progress_dual = 0x7F080021;
        public static final int fragment_progress_indeterminate = 0x7F080022;
        public static final int ftp_server = 0x7F080023;
        public static final int ftp_server_first_run = 0x7F080024;
        public static final int item_browse = 0x7F080025;
        public static final int item_browse_grid = 0x7F080026;
        public static final int item_browse_grid_fallback = 0x7F080027;
        public static final int item_browse_grid_fallback_subtitle = 0x7F080028;
        public static final int item_browse_grid_imagetext = 0x7F080029;
        public static final int item_browse_simplelist = 0x7F08002A;
        public static final int item_browse_withsubtitle = 0x7F08002B;
        public static final int item_downloader = 0x7F08002C;
        public static final int item_dsp = 0x7F08002D;
        public static final int item_library_folder = 0x7F08002E;
        public static final int item_library_footer = 0x7F08002F;
        public static final int item_picktracks = 0x7F080030;
        public static final int item_reorder = 0x7F080031;
        public static final int item_sectionheader = 0x7F080032;
        public static final int item_text_deletebutton = 0x7F080033;
        public static final int item_text_deletebutton_onoff = 0x7F080034;
        public static final int item_upnpserver = 0x7F080035;
        public static final int messagebox = 0x7F080036;
        public static final int notification_action = 0x7F080037;
        public static final int notification_action_tombstone = 0x7F080038;
        public static final int notification_content = 0x7F080039;
        public static final int notification_content_90p = 0x7F08003A;
        public static final int notification_content_90p_nosong = 0x7F08003B;
        public static final int notification_media_action = 0x7F08003C;
        public static final int notification_media_cancel_action = 0x7F08003D;
        public static final int notification_template_big_media = 0x7F08003E;
        public static final int notification_template_big_media_custom = 0x7F08003F;
        public static final int notification_template_big_media_narrow = 0x7F080040;
        public static final int notification_template_big_media_narrow_custom = 0x7F080041;
        public static final int notification_template_custom_big = 0x7F080042;
        public static final int notification_template_icon_group = 0x7F080043;
        public static final int notification_template_lines_media = 0x7F080044;
        public static final int notification_template_media = 0x7F080045;
        public static final int notification_template_media_custom = 0x7F080046;
        public static final int notification_template_part_chronometer = 0x7F080047;
        public static final int notification_template_part_time = 0x7F080048;
        public static final int pick_folder = 0x7F080049;
        public static final int pick_folder_custom = 0x7F08004A;
        public static final int pick_folder_item = 0x7F08004B;
        public static final int pick_folder_new_folder = 0x7F08004C;
        public static final int pick_folder_private_or_other = 0x7F08004D;
        public static final int play_location = 0x7F08004E;
        public static final int preferences_replaygain_data = 0x7F08004F;
        public static final int preferences_replaygain_data_item = 0x7F080050;
        public static final int prefs_advanced = 0x7F080051;
        public static final int prefs_advanced_row = 0x7F080052;
        public static final int prefs_advanced_row0 = 0x7F080053;
        public static final int prefs_dsp = 0x7F080054;
        public static final int prefs_library = 0x7F080055;
        public static final int prefs_library_first_run = 0x7F080056;
        public static final int prefs_rg = 0x7F080057;
        public static final int rename_item = 0x7F080058;
        public static final int rename_item_edit = 0x7F080059;
        public static final int search = 0x7F08005A;
        public static final int theme_chooser = 0x7F08005B;
        public static final int tunefusion = 0x7F08005C;
        public static final int tunefusion_discovery = 0x7F08005D;
        public static final int tunefusion_pairing = 0x7F08005E;
        public static final int tunefusion_pairing_status = 0x7F08005F;
        public static final int tunefusion_unpair = 0x7F080060;
        public static final int widget_aa_buttons = 0x7F080061;
        public static final int widget_aa_buttons_slim = 0x7F080062;
        public static final int widget_albumart = 0x7F080063;
        public static final int widget_button = 0x7F080064;
        public static final int widget_justbuttons = 0x7F080065;
        public static final int widget_miniplayer = 0x7F080066;
        public static final int widget_miniplayer_slim = 0x7F080067;
        public static final int widget_npinfo = 0x7F080068;
        public static final int widget_npinfo_slim = 0x7F080069;
        public static final int widget_npinfo_text = 0x7F08006A;
        public static final int widget_npinfo_text_slim = 0x7F08006B;
    }

    public static final class mipmap {

        public static final int ic_launcher = 0x7F090000;
        public static final int ic_launcher_foreground = 0x7F090001;
        public static final int ic_launcher_round = 0x7F090002;
    }

    public static final class raw {

        public static final int black = 0x7F0A0000;
        public static final int white = 0x7F0A0001;
    }

    public static final class string {

        public static final int app_name = 0x7F0B0000;
        public static final int status_bar_notification_info_overflow = 0x7F0B0001;
        public static final int widget_label_album_art = 0x7F0B0002;
        public static final int widget_label_button = 0x7F0B0003;
        public static final int widget_label_miniplayer = 0x7F0B0004;
    }

    public static final class style {

        public static final int AppTheme = 0x7F0C0000;
        public static final int AppThemeBlack = 0x7F0C0001;
        public static final int AppThemeWhite = 0x7F0C0002;
        public static final int NotificationText = 0x7F0C0003;
        public static final int NotificationTextIndex = 0x7F0C0004;
        public static final int TextAppearance_Compat_Notification = 0x7F0C0005;
        public static final int TextAppearance_Compat_Notification_Info = 0x7F0C0006;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7F0C0007;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7F0C0008;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7F0C0009;
        public static final int TextAppearance_Compat_Notification_Media = 0x7F0C000A;
        public static final int TextAppearance_Compat_Notification_Time = 0x7F0C000B;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7F0C000C;
        public static final int TextAppearance_Compat_Notification_Title = 0x7F0C000D;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7F0C000E;
        public static final int Widget_Compat_NotificationActionContainer = 0x7F0C000F;
        public static final int Widget_Compat_NotificationActionText = 0x7F0C0010;
        public static final int WidgetSlimBackground = 0x7F0C0011;
        public static final int WidgetSlimText = 0x7F0C0012;
        public static final int WidgetSlimTextIndex = 0x7F0C0013;
        public static final int WidgetText = 0x7F0C0014;
        public static final int WidgetTextBase = 0x7F0C0015;
        public static final int WidgetTextIndex = 0x7F0C0016;
    }

    public static final class styleable {

        public static final int[] FontFamily = { 0x7F010001, 0x7F010002, 0x7F010003, 0x7F010004, 0x7F010005, 0x7F010006 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = { 0x7F010000, 0x7F010007, 0x7F010008 };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }

    public static final class xml {

        public static final int widget_albumart = 0x7F0E0000;
        public static final int widget_button = 0x7F0E0001;
        public static final int widget_miniplayer = 0x7F0E0002;
    }
}
