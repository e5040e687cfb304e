CREATE TABLE IF NOT EXISTS order_queue (
    session_id INTEGER,
    order_id INTEGER,
    position INTEGER
);
