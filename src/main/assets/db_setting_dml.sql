INSERT OR IGNORE INTO setting (name, value) VALUES ('session_id', '0');
INSERT OR IGNORE INTO setting (name, value) VALUES ('my_user_id', '0');
INSERT OR IGNORE INTO setting (name, value) VALUES ('order_id', '0');
INSERT OR IGNORE INTO setting (name, value) VALUES ('message_version', '0');
