CREATE TABLE fasts (id TEXT PRIMARY KEY, sortOrder INTEGER, name TEXT, duration REAL, background TEXT, icon TEXT, iconCodePoint INTEGER, darkness REAL, date INTEGER, darknessColor TEXT, displayMode TEXT, font INTEGER, fontColor TEXT, scale REAL, fontWeight INTEGER, headingMode TEXT, textHeading TEXT, unitOption TEXT, started INTEGER);
CREATE TABLE widgets (id INTEGER PRIMARY KEY, fastId TEXT, display TEXT, tint INTEGER, showName INTEGER, showBackground INTEGER, displayDecimals INTEGER, scale INTEGER);
CREATE TABLE journal (date INTEGER);
