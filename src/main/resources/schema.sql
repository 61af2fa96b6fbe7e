-- The pluviometers, and the measures table of pluviometer 1 (one pluvio_<id> table per pluviometer).
CREATE TABLE IF NOT EXISTS pluviometres (
  codepluviometre integer PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS pluvio_1 (
  datecreation  timestamp,
  heure         timestamp,
  pluie         double precision,
  pluieefficace double precision,
  etp           double precision,
  valeur1       double precision,
  valeur2       double precision,
  valeur3       double precision,
  continuite    integer,
  modeobtention text,
  precision     double precision,
  validite      text
);

INSERT INTO pluviometres (codepluviometre) VALUES (1) ON CONFLICT DO NOTHING;
