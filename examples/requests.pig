-- Parses request log lines with the UDFs of both parts and stores the rows partitioned by
-- country code, one folder per code. Run from the project root (see README):
--   -param out=<folder> [-param comp=gz|bz2|none]
%default comp 'none'

REGISTER '002_cydanor/target/002_cydanor-1.0-SNAPSHOT.jar';
REGISTER '001_org/target/001_org-1.0-SNAPSHOT.jar';

DEFINE ParseLine org.cydanor.libs.parser.SingleLineJSONUDF();
DEFINE CountryName org.cydanor.libs.parser.InMobiCodeToCountryUDF();
DEFINE TruncHour org.cydanor.libs.parser.DateTruncHour();
DEFINE MapGet org.cydanor.libs.parser.UDFJSONMapGet();
DEFINE TruncWeek org.cydanor.libs.parser.DateTruncWeek();
DEFINE NotNull org.cydanor.libs.parser.GetNotNullKey();

raw = LOAD 'examples/requests.txt' USING PigStorage('\n') AS (line:bytearray);
recs = FOREACH raw GENERATE FLATTEN(ParseLine(line)) AS rec;
rows = FOREACH recs GENERATE
    (chararray) rec#'cc' AS cc,
    CountryName((chararray) rec#'cc') AS country,
    TruncHour((chararray) rec#'ts') AS hour,
    TruncWeek((chararray) rec#'ts') AS week,
    NotNull(MapGet((chararray) rec#'rq-params', 'u-ua', ''), (chararray) rec#'rq-mk-siteid') AS agent;
DUMP rows;
STORE rows INTO '$out' USING com.inmobi.sibyl.partitioner.store.PartitionColValStorage('$out', '0', '$comp');
