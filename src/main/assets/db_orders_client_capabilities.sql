ALTER TABLE orders ADD COLUMN client_capabilities INTEGER;
