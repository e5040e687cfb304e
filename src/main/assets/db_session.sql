CREATE TABLE IF NOT EXISTS session (
    remote_id INTEGER,
    user_id INTEGER,
    vehicle_id INTEGER,
    login_status INTEGER,
    in_order INTEGER,
    order_id INTEGER,
    version INTEGER,
    fcm_instance_id TEXT,
    last_login TEXT,
    logged_out TEXT,
    latitude REAL,
    longitude REAL,
    queue TEXT
);
