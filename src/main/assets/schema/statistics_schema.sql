CREATE TABLE IF NOT EXISTS statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, ver TEXT, user TEXT, area TEXT, net TEXT, tagkey TEXT, tagvalue TEXT, priority INTEGER NOT NULL);
CREATE INDEX IF NOT EXISTS IDX_statistics_time ON statistics (time);
