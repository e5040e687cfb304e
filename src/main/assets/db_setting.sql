CREATE TABLE IF NOT EXISTS setting (
    name TEXT UNIQUE NOT NULL,
    value TEXT
);
