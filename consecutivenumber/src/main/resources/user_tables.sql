-- the user table that ConsecutiveNumber reads and writes: the last number given per context and item
CREATE TABLE IF NOT EXISTS user_consecutive_number (context VARCHAR, item VARCHAR, long_number VARCHAR);
