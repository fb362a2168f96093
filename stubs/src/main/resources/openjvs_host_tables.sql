-- Stand-in for Endur's database: the host tables this library's SQL reads, plus the stand-in's own
-- tables behind Ref (idx_def), Index (idx_historical_prices) and Location (gas_phys_location).
CREATE TABLE IF NOT EXISTS currency (id_number INT, name VARCHAR, version_number INT);
CREATE TABLE IF NOT EXISTS idx_unit (unit_id INT, unit_label VARCHAR, version_number INT);
CREATE TABLE IF NOT EXISTS unit_conversion (src_unit_id INT, dest_unit_id INT, factor DOUBLE PRECISION, type INT);
CREATE TABLE IF NOT EXISTS energy_conversion (src_unit_id INT, dest_unit_id INT, location_id INT, zone_id INT, pipeline_id INT,
  effective_gmt_date TIMESTAMP, conversion_factor DOUBLE PRECISION, version_number INT);
CREATE TABLE IF NOT EXISTS ab_tran (deal_tracking_num INT, tran_num INT, ins_num INT, current_flag INT);
CREATE TABLE IF NOT EXISTS query_result (unique_id INT, query_result INT);
CREATE TABLE IF NOT EXISTS idx_def (index_id INT, index_name VARCHAR);
CREATE TABLE IF NOT EXISTS idx_historical_prices (index_id INT, reset_date DATE, price DOUBLE PRECISION);
CREATE TABLE IF NOT EXISTS gas_phys_location (location_id INT, zone_id INT, pipeline_id INT);
