CREATE TABLE IF NOT EXISTS message (
    _id INTEGER PRIMARY KEY,
    remote_id INTEGER UNIQUE,
    added_by INTEGER,
    title TEXT,
    text TEXT,
    sent_on TEXT,
    read_on TEXT,
    status INTEGER DEFAULT 0
);
