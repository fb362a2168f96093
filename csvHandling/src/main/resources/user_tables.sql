-- the user tables that OCsvConfig reads: channel types, their import channels (folders) and file definitions
CREATE TABLE IF NOT EXISTS user_csv_channel_type (type_id INT, type_name VARCHAR);
CREATE TABLE IF NOT EXISTS user_csv_import_channel (type_id INT, file_def_id INT, in_path VARCHAR, out_path VARCHAR,
  error_path VARCHAR);
CREATE TABLE IF NOT EXISTS user_csv_import_file_def (file_def_id INT, file_name_pattern VARCHAR, num_cols INT,
  num_header_rows INT, col_delim VARCHAR, row_delim VARCHAR, string_delim VARCHAR, number_locale INT,
  date_format VARCHAR, date_locale VARCHAR);
