-- Tables of a pack's content database (data/content.sqlite), as the app's SQL reads them.
-- Packs.java runs this file, then the expo's content-<language>.sql, into a fresh database.

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');

-- Catalogue: companies, their categories (category_type 6 = the companies root) and favourites.
CREATE TABLE companies (comp_id INTEGER PRIMARY KEY, name TEXT, icon TEXT, bolded INTEGER, featured INTEGER);
CREATE TABLE categories (cat_id INTEGER PRIMARY KEY, category_type INTEGER, parent INTEGER, name TEXT);
CREATE TABLE cat_to_comp (cat_id INTEGER, comp_id INTEGER);
CREATE TABLE comp_fav (comp_id INTEGER);
CREATE TABLE comp_notes (comp_id INTEGER, note TEXT);

-- Map: pavilions (destinations) per level and the companies in them.
CREATE TABLE pavilions (name_id TEXT, level INTEGER, dest_id INTEGER, location_id TEXT, main_name TEXT);
CREATE TABLE pav_to_comp (pav_name_id TEXT, level INTEGER, comp_id INTEGER, location_id TEXT);

-- Programme: events (unix seconds, UTC; day_filter "MM.dd.yyyy"), their themes (ARGB colours).
CREATE TABLE ev_dates (ev_id INTEGER PRIMARY KEY, title TEXT, description TEXT, start_time INTEGER, end_time INTEGER,
    str_time TEXT, day_filter TEXT, theme_filter TEXT);
CREATE TABLE ev_themes (th_id INTEGER PRIMARY KEY, name TEXT, color INTEGER);
CREATE TABLE theme_to_ev (th_id INTEGER, ev_id INTEGER);
CREATE TABLE ev_fav (ev_id INTEGER);
CREATE TABLE ev_notes (ev_id INTEGER, note TEXT);

CREATE TABLE speakers (sp_id INTEGER PRIMARY KEY, name TEXT, regaliums TEXT, icon TEXT);
CREATE TABLE sp_fav (sp_id INTEGER);
CREATE TABLE sp_notes (sp_id INTEGER, note TEXT);

-- Info section: parent 0 = top level, count = number of children, link = page of a leaf.
CREATE TABLE info_categories (cat_id INTEGER PRIMARY KEY, parent INTEGER, count INTEGER, link TEXT, name TEXT, sort INTEGER);

-- Ad rotator: images at data/ads/<name>@2x.<ext>; company_id / event_id -1 when the ad opens href.
CREATE TABLE ads (image_file TEXT, company_id INTEGER, event_id INTEGER, href TEXT, position INTEGER);

-- Search (cat_type '4' = company); unicode61 folds Cyrillic case, so MATCH 'ТЕХНО*' finds "Технопром".
CREATE VIRTUAL TABLE comp_search USING fts4 (title, descr, cat_type, comp_id, tokenize=unicode61);
CREATE VIRTUAL TABLE event_search USING fts4 (title, descr, speakers, organizers, id_ev, tokenize=unicode61);
