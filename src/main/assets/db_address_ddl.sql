CREATE TABLE IF NOT EXISTS address (
    _id INTEGER PRIMARY KEY,
    district_id INTEGER,
    text TEXT,
    latitude REAL,
    longitude REAL
);
