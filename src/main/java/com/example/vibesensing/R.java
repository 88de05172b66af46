package com.example.vibesensing;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int fft_size_options = 0x7f030000;
        public static int sample_rate_options = 0x7f030001;
    }

    public static final class color {
        private color() {}

        public static int black = 0x7f060021;
        public static int light_purple = 0x7f060060;
        public static int purple_200 = 0x7f0602f9;
        public static int white = 0x7f060308;
    }

    public static final class drawable {
        private drawable() {}

        public static int a_vector_based_digital_illustration_features_a_spi = 0x7f080029;
        public static int box_style = 0x7f08007b;
        public static int chart_border = 0x7f080084;
        public static int circle_shape = 0x7f080085;
        public static int core_circle_border = 0x7f080086;
        public static int edittext_background = 0x7f08008c;
        public static int empty_circle = 0x7f08008d;
        public static int glow_circle = 0x7f08008e;
        public static int handle_rounded = 0x7f08008f;
        public static int ic_arrow_back = 0x7f080090;
        public static int ic_launcher_background = 0x7f08009b;
        public static int ic_launcher_foreground = 0x7f08009c;
        public static int icon_ring_material_1 = 0x7f0800a5;
        public static int icon_ring_material_2 = 0x7f0800a6;
        public static int icon_ring_material_3 = 0x7f0800a7;
        public static int icon_ring_material_4 = 0x7f0800a8;
        public static int moi_settings1 = 0x7f0800bf;
        public static int moi_settings2 = 0x7f0800c0;
        public static int ring_background = 0x7f0800f4;
        public static int rounded_button_background = 0x7f0800f5;
        public static int rounded_edit_text = 0x7f0800f6;
        public static int setup_diagram = 0x7f0800f7;
        public static int spin_glass_sample = 0x7f0800f8;
        public static int spinning_top_circle = 0x7f0800f9;
        public static int tip_triangle = 0x7f0800fb;
        public static int top_sample = 0x7f0800fe;
    }

    public static final class id {
        private id() {}

        public static int KEMaxLabel = 0x7f090005;
        public static int KEMaxValue = 0x7f090006;
        public static int KEStatsImage = 0x7f090007;
        public static int MOIStatsImage = 0x7f090009;
        public static int aboutButton = 0x7f090012;
        public static int backButton = 0x7f09005e;
        public static int circle1Image = 0x7f09007b;
        public static int circle2Image = 0x7f09007c;
        public static int circle3Image = 0x7f09007d;
        public static int circle4Image = 0x7f09007e;
        public static int circle5Image = 0x7f09007f;
        public static int circle6Image = 0x7f090080;
        public static int circleContainer = 0x7f090081;
        public static int cofDisplay = 0x7f090088;
        public static int cogDisplay = 0x7f090089;
        public static int coreDiameterInput = 0x7f090094;
        public static int coreHeightInput = 0x7f090095;
        public static int coreHeightText = 0x7f090096;
        public static int coreMassDisplay = 0x7f090097;
        public static int coreMaterialLabel = 0x7f090098;
        public static int coreMaterialSpinner = 0x7f090099;
        public static int coreMaterialText = 0x7f09009a;
        public static int coreStatsImage = 0x7f09009b;
        public static int corewidthText = 0x7f09009c;
        public static int csvToggleButton = 0x7f0900a0;
        public static int energyButton = 0x7f0900cd;
        public static int estimatedSpinTime = 0x7f0900d1;
        public static int etsyButton = 0x7f0900d2;
        public static int graphOverlay = 0x7f0900eb;
        public static int graphOverlayText = 0x7f0900ec;
        public static int handleView = 0x7f0900f1;
        public static int helpButton = 0x7f0900f3;
        public static int inertiaOutput = 0x7f090104;
        public static int kineticEnergyOutput = 0x7f09010c;
        public static int massDisplay = 0x7f09011a;
        public static int maxSpeedInput = 0x7f090132;
        public static int minSpeedInput = 0x7f090135;
        public static int moiDisplay = 0x7f090137;
        public static int orbitingDotsView = 0x7f09017a;
        public static int pauseButton = 0x7f090187;
        public static int physicsButton = 0x7f09018a;
        public static int psdGraph = 0x7f090191;
        public static int quitButton = 0x7f090192;
        public static int remTimeLabel = 0x7f090196;
        public static int resetButton = 0x7f090198;
        public static int ringDiameterInput = 0x7f09019e;
        public static int ringDistanceInput = 0x7f09019f;
        public static int ringHeightInput = 0x7f0901a0;
        public static int ringHeightText = 0x7f0901a1;
        public static int ringMassDisplay = 0x7f0901a2;
        public static int ringMaterialLabel = 0x7f0901a3;
        public static int ringMaterialSpinner = 0x7f0901a4;
        public static int ringMaterialText = 0x7f0901a5;
        public static int ringStatsImage = 0x7f0901a6;
        public static int ringView = 0x7f0901a7;
        public static int ringdistanceText = 0x7f0901a8;
        public static int ringwidthText = 0x7f0901a9;
        public static int rpmDecay = 0x7f0901ac;
        public static int rpmDecayText = 0x7f0901ad;
        public static int rpmDisp = 0x7f0901ae;
        public static int rpmMaxText = 0x7f0901af;
        public static int rpmText2 = 0x7f0901b0;
        public static int rpmTopText = 0x7f0901b1;
        public static int saveSettingsButton = 0x7f0901b2;
        public static int settingsButton = 0x7f0901ca;
        public static int setupImage = 0x7f0901cb;
        public static int setupInstructions = 0x7f0901cc;
        public static int skipCheckBox = 0x7f0901d4;
        public static int snapshotButton = 0x7f0901dc;
        public static int spinTimeLabel = 0x7f0901e0;
        public static int startButton = 0x7f0901ec;
        public static int text1 = 0x7f090208;
        public static int timerText = 0x7f090219;
        public static int timerText2 = 0x7f09021a;
        public static int timerTopText = 0x7f09021b;
        public static int tipView = 0x7f09021c;
        public static int tiptypeText = 0x7f09021d;
        public static int topDiagramContainer = 0x7f090223;
        public static int topSettingsLayout = 0x7f090225;
        public static int totalMassCircle = 0x7f090226;
        public static int totalMassDisplay = 0x7f090227;
        public static int totalMassLabel = 0x7f090228;
        public static int totalSpinTime = 0x7f090229;
        public static int vibrationStrength = 0x7f09023d;
        public static int vibrationStrengthText = 0x7f09023e;
        public static int websiteButton = 0x7f090248;
        public static int youtubeButton = 0x7f090252;
    }

    public static final class layout {
        private layout() {}

        public static int activity_conservation = 0x7f0c001c;
        public static int activity_info = 0x7f0c001d;
        public static int activity_main = 0x7f0c001e;
        public static int activity_physics_concepts = 0x7f0c001f;
        public static int activity_splash = 0x7f0c0020;
        public static int settings_activity = 0x7f0c006f;
        public static int spinner_item = 0x7f0c0070;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {}

        public static int Base_RPM_Display = 0x7f100000;
        public static int Settings = 0x7f100001;
        public static int Timer_Text = 0x7f100002;
        public static int _0 = 0x7f100003;
        public static int app_name = 0x7f100020;
        public static int graph_rpm_min = 0x7f100038;
        public static int ke_max = 0x7f10003c;
        public static int kinetic_energy = 0x7f10003d;
        public static int max_ke = 0x7f100064;
        public static int maximum_ke = 0x7f100065;
        public static int moi_settings2_desc = 0x7f100066;
        public static int moment_of_inertia = 0x7f100067;
        public static int pause = 0x7f1000ab;
        public static int peak_psd_frequencies_graph = 0x7f1000ac;
        public static int quit = 0x7f1000ad;
        public static int reset = 0x7f1000ae;
        public static int revs = 0x7f1000af;
        public static int rpm = 0x7f1000b0;
        public static int rpm_decay_rate_sec = 0x7f1000b1;
        public static int timer = 0x7f1000b9;
        public static int todo = 0x7f1000ba;
        public static int top_speed = 0x7f1000bb;
        public static int vibe_level = 0x7f1000bc;
        public static int zero_time = 0x7f1000bd;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_VibeSensing = 0x7f110078;
        public static int Theme_VibeSensing = 0x7f110275;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
    }
}
