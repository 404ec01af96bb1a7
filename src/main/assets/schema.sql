-- The browser's database (aibrowser.db), created on first use by ndk.InitNdk.
-- Bookmarks (typeid 1) and history (typeid 2).
create table if not exists ai_urlrecord (id integer primary key autoincrement, typeid integer not null, title text, url text, addtime integer);
-- Settings, named "<scheme>:<host>.<key>" (https counts as http).
create table if not exists ai_config (name text primary key, value text);
-- Installed ai apps, served as ai://<appid>/...
create table if not exists ai_app (appid text primary key, path text, addtime integer);
