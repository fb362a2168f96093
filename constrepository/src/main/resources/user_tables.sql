-- the user table that ConstRepository reads: a blank context or sub context stands for any
CREATE TABLE IF NOT EXISTS USER_const_repository (context VARCHAR, sub_context VARCHAR, name VARCHAR, type INT,
  string_value VARCHAR, int_value INT, double_value DOUBLE PRECISION, date_value TIMESTAMP);
