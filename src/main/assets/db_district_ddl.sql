CREATE TABLE IF NOT EXISTS district (
    _id INTEGER PRIMARY KEY,
    city_id INTEGER,
    name TEXT
);
