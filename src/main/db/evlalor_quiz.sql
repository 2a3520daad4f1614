-- Schema of the app's local database, built into assets/evlalor_quiz.db during the build.
-- Column order matters: the DAOs read rows by position (cursor.getString(1), ...).
PRAGMA user_version = 30;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE fenler_sinifler (id INTEGER PRIMARY KEY, fenn_tam TEXT, fenn_qisa TEXT, fenn_siralama INTEGER,
    sinif_tam TEXT, sinif_qisa TEXT, sinif_siralama INTEGER, publish TEXT);

CREATE TABLE sinaqlar_siyahi (id INTEGER PRIMARY KEY, sinagin_adi TEXT, fenn_tam TEXT, sinif_tam TEXT, sinag_id TEXT,
    istifade_novu TEXT, daxil_edilme_date TEXT, daxil_edilme_time TEXT, daxil_edilme_unix TEXT, posted TEXT, paid TEXT);

CREATE TABLE testler_local (id INTEGER PRIMARY KEY, id_in_collector_table INTEGER, sual_id TEXT, mundericat_id_number TEXT,
    fenn_tam TEXT, sinif_tam TEXT, sinag_id TEXT, paraq_num INTEGER, paraqraf TEXT, muellif TEXT, elave_edilme_tarixi TEXT,
    elave_edilme_tarixi_unix INTEGER, sual TEXT, cavab1 TEXT, cavab2 TEXT, cavab3 TEXT, cavab4 TEXT, cavab5 TEXT,
    total_number INTEGER, duz_cavab TEXT, duz_cavab_number TEXT, cavablarin_sayi INTEGER);

CREATE TABLE settings (id INTEGER PRIMARY KEY, parameter_name TEXT, parameter_value TEXT, parameter_subject TEXT);

CREATE TABLE first_menu (id INTEGER PRIMARY KEY, koteqoriya TEXT, koteqoriya_siralama INTEGER, name TEXT, name_qisa TEXT,
    name_siralama INTEGER, publish TEXT);
INSERT INTO first_menu (id, koteqoriya, koteqoriya_siralama, name, name_qisa, name_siralama, publish) VALUES
    (1, 'Testlər', 1, 'Fənlər üzrə sınaqlar', 'fenler_uzre_sinaqlar', 1, 'Yes'),
    (2, 'Oyunlar', 2, 'Atalar sözünü tap', 'atalar_sozunu_tap', 1, 'Yes'),
    (3, 'Oyunlar', 2, 'Bu nədir?', 'bu_nedir', 2, 'Yes'),
    (4, 'Oyunlar', 2, 'Krossvord', 'krossvord', 3, 'No');

CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, nikname TEXT, name TEXT, surname TEXT, email TEXT, city TEXT,
    gender TEXT, status TEXT, year_of_birthday INTEGER, melumati_aldigi_yer TEXT, pasw TEXT, android_version TEXT,
    phone_model TEXT, telephon_number TEXT, date TEXT, time TEXT, unix_time INTEGER);

CREATE TABLE sinaqlarin_neticesi (id INTEGER PRIMARY KEY AUTOINCREMENT, nikname TEXT, sinag_id TEXT, yigdigi_bal INTEGER,
    date TEXT, time TEXT, unix_date_time INTEGER);

CREATE TABLE update_table (id INTEGER PRIMARY KEY, adi TEXT, update_olunmali_obyekt TEXT, versiya INTEGER, yenileme_usulu TEXT);
INSERT INTO update_table (id, adi, update_olunmali_obyekt, versiya, yenileme_usulu) VALUES
    (1, 'nedir_kimdir_haradir_shekiller', 'table', 0, 'replace'),
    (2, 'nedir_kimdir_haradir_koteqoriyalar', 'table', 0, 'replace'),
    (3, 'first_menu', 'table', 0, 'replace'),
    (4, 'sinaqlar_siyahi', 'table', 0, 'replace'),
    (5, 'testler_local', 'table', 0, 'replace'),
    (6, 'atalar_sozlerini_tap_local', 'table', 0, 'replace'),
    (7, 'atalar_sozlerini_tap_fenler_local', 'table', 0, 'replace'),
    (8, 'settings', 'table', 0, 'replace'),
    (9, 'fenler_sinifler', 'table', 0, 'replace'),
    (10, 'update_images', 'images', 0, 'replace');

CREATE TABLE user_settings (id INTEGER PRIMARY KEY, parameter_name TEXT, parameter_value INTEGER);
INSERT INTO user_settings VALUES (1, 'last_update_viewed_time', 0);

CREATE TABLE atalar_sozlerini_tap_local (id INTEGER PRIMARY KEY, text TEXT, ilk_herf TEXT, array_len INTEGER, played TEXT);

CREATE TABLE atalar_sozlerini_tap_fenler_local (id INTEGER PRIMARY KEY, fenn_tam TEXT, fenn_qisa TEXT, fenn_siralama INTEGER,
    publish TEXT);

CREATE TABLE atalar_sozlerini_tap_testler (id INTEGER PRIMARY KEY, number INTEGER, fenn_qisa TEXT, fenn_tam TEXT,
    sinif_tam TEXT, movzu TEXT, menbe TEXT, seviyye INTEGER, duz_cavab TEXT, shekil TEXT, publish TEXT,
    elave_edilme_tarixi_unix INTEGER, sual TEXT, cavab1 TEXT, cavab2 TEXT, cavab3 TEXT, cavab4 TEXT, cavab5 TEXT,
    cavablarin_sayi INTEGER, played TEXT, qeyd TEXT, bal INTEGER);
-- Updater never fills this table, so one category's questions ship with the app.
INSERT INTO atalar_sozlerini_tap_testler VALUES
    (1, 1, 'cog', 'Coğrafiya', '', 'Paytaxtlar', '', 1, '2', '', 'Yes', 1700000000, 'Azərbaycanın paytaxtı hansı şəhərdir?', 'Gəncə', 'Bakı', 'Şəki', 'Quba', '', 4, '', '', 5),
    (2, 2, 'cog', 'Coğrafiya', '', 'Çaylar', '', 1, '1', '', 'Yes', 1700000000, 'Azərbaycanın ən uzun çayı hansıdır?', 'Kür', 'Araz', 'Samur', 'Tərtər', '', 4, '', '', 5),
    (3, 3, 'cog', 'Coğrafiya', '', 'Dağlar', '', 1, '3', '', 'Yes', 1700000000, 'Azərbaycanın ən hündür zirvəsi hansıdır?', 'Şahdağ', 'Tufandağ', 'Bazardüzü', 'Murovdağ', '', 4, '', '', 5),
    (4, 4, 'cog', 'Coğrafiya', '', 'Dənizlər', '', 1, '4', '', 'Yes', 1700000000, 'Bakı hansı dənizin sahilindədir?', 'Qara', 'Aral', 'Aralıq', 'Xəzər', '', 4, '', '', 5),
    (5, 5, 'cog', 'Coğrafiya', '', 'Materiklər', '', 1, '2', '', 'Yes', 1700000000, 'Azərbaycan hansı materikdə yerləşir?', 'Afrika', 'Avrasiya', 'Avstraliya', 'Amerika', '', 4, '', '', 5),
    (6, 6, 'cog', 'Coğrafiya', '', 'Göllər', '', 1, '1', '', 'Yes', 1700000000, 'Göygöl hansı rayondadır?', 'Göygöl', 'Lənkəran', 'Quba', 'Xaçmaz', '', 4, '', '', 5),
    (7, 7, 'cog', 'Coğrafiya', '', 'Şəhərlər', '', 1, '3', '', 'Yes', 1700000000, 'Sumqayıt hansı şəhərin yaxınlığındadır?', 'Gəncə', 'Şəki', 'Bakı', 'Naxçıvan', '', 4, '', '', 5),
    (8, 8, 'cog', 'Coğrafiya', '', 'Sərhədlər', '', 1, '4', '', 'Yes', 1700000000, 'Azərbaycanın şimal qonşusu hansıdır?', 'İran', 'Türkiyə', 'Gürcüstan', 'Rusiya', '', 4, '', '', 5),
    (9, 9, 'cog', 'Coğrafiya', '', 'İqlim', '', 1, '1', '', 'Yes', 1700000000, 'Lənkəranın iqlimi necədir?', 'Rütubətli subtropik', 'Quru səhra', 'Qütb', 'Tundra', '', 4, '', '', 5),
    (10, 10, 'cog', 'Coğrafiya', '', 'Rayonlar', '', 1, '2', '', 'Yes', 1700000000, 'Şəki hansı bölgədədir?', 'Cənub', 'Şimal-qərb', 'Abşeron', 'Muğan', '', 4, '', '', 5);

CREATE TABLE nedir_kimdir_haradir_koteqoriyalar (id INTEGER PRIMARY KEY, koteqoriya_tam TEXT, koteqoriya_qisa TEXT,
    koteqoriya_siralama INTEGER, publish TEXT);

CREATE TABLE nedir_kimdir_haradir_shekiller (id INTEGER PRIMARY KEY, sual TEXT, shekilin_adi TEXT, shekilin_adi_qisa TEXT,
    width INTEGER, height INTEGER, kategoriya_qisa TEXT, kitabdaki_izah TEXT, shekilin_adi_on_paste TEXT,
    picture_name_corrected TEXT, istifade_novu TEXT, publish TEXT, shown TEXT);
