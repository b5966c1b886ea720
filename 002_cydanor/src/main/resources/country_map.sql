-- The table that CodeToCountryMapFromDB.getCodeToCountry loads.
CREATE TABLE country_map (
    country_code varchar(2) PRIMARY KEY,
    country_name varchar(100) NOT NULL
);
